// Stands in for the shop server's catalogue actions: home page, categories, goods lists and details, search, coupon centre.
package shop;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static shop.ShopServer.Fail;
import static shop.ShopServer.Handler;
import static shop.ShopServer.list;
import static shop.ShopServer.ok;
import static shop.ShopServer.page;
import static shop.ShopServer.reply;

/** Home, category, goods and coupon-centre actions. */
final class CatalogApi {
    private CatalogApi() {
    }

    /**
     * Fills r with one handler per action name; each handler reads its parameters from q and
     * answers from the store s, and some change s in place.
     */
    static void register(Map<String, Handler> r, Store s) {
        // ---- home page
        r.put("shouyebanner", q -> ok(s.banners));
        r.put("fenleiads", q -> ok(s.categoryAd));
        r.put("shouyefenlei", q -> ok(topCategories(s)));
        r.put("feileituijian", q -> ok(s.recommendAds));
        r.put("shouyeyouhuiquan", q -> ok(s.couponAd));
        // The "newest" block: per top category its picture and its four newest goods.
        r.put("shouyetuijianfenlei", q -> ok(topCategories(s).stream().filter(c -> c.tupanfile != null)
                .map(c -> new JSONObject()
                        .fluentPut("id", c.catId)
                        .fluentPut("tupanfile", c.tupanfile)
                        .fluentPut("goods", s.goods.stream().filter(g -> g.onSale && s.inCat(g.catId, c.catId))
                                .sorted(Comparator.comparingLong((Store.Goods g) -> g.id).reversed())
                                .limit(4).map(s::goodsRow).collect(Collectors.toList())))
                .collect(Collectors.toList())));
        // The promoted goods of the home page: every product in a promotion block, 6 a page.
        r.put("shouyecuxiaogoodsliebiao", q -> list(page(s.goods.stream().filter(g -> g.onSale && !g.promos.isEmpty())
                .collect(Collectors.toList()), q.num("page", 1), 6).stream().map(s::goodsRow).collect(Collectors.toList())));
        r.put("sousuotuijian", q -> ok(s.keywords));
        // Built by hand rather than through ok(): status 0 with an empty version while the store
        // has none, otherwise status 1 and the version string.
        r.put("getAppVersion", q -> new JSONObject()
                .fluentPut("status", s.appVersion == null ? 0 : 1)
                .fluentPut("msg", "")
                .fluentPut("version", s.appVersion == null ? "" : s.appVersion));

        // ---- categories
        r.put("erjifenlei", q -> {
            // When no category has the given id, Fail; otherwise the list holds only its direct
            // children, those whose parentId equals its catId, along with its banner.
            Store.Category c = s.category(q.num("yifenleiid", -1));
            if (c == null) throw new Fail("没有数据");
            return ok(new JSONObject()
                    .fluentPut("list", s.categories.stream().filter(x -> x.parentId == c.catId).collect(Collectors.toList()))
                    .fluentPut("banner", c.banner));
        });
        // The brands that have goods in a category.
        r.put("goosdpinpai", q -> {
            int cat = q.num("fenleiid", -1);
            // Collected into a set so a brand with many goods in the category is listed once; the
            // brands then come in store order, without paging.
            Set<Integer> ids = s.goods.stream().filter(g -> g.onSale && s.inCat(g.catId, cat)).map(g -> g.brandId).collect(Collectors.toSet());
            return list(s.brands.stream().filter(b -> ids.contains(b.id)).collect(Collectors.toList()));
        });

        // ---- goods
        r.put("goodslistsall", q -> {
            // A keyid that matches a stored search keyword wins over the keyword parameter; a
            // keyid that matches none leaves key null, so the keyword parameter is used instead.
            Store.Search key = q.get("keyid") == null ? null : s.keywords.stream().filter(k -> k.id == q.num("keyid", -1)).findFirst().orElse(null);
            String word = key != null ? key.antistop : q.get("keyword");
            // Each filter below applies only when its parameter is present; a null here means that
            // field is not filtered.
            Integer cat = q.get("fenleiid") == null ? null : q.num("fenleiid", -1);
            // Brand ids are compared as strings after splitting on commas, so pinpai=3,4 matches
            // brandId 4, but 3, 4 with a space does not.
            List<String> brands = q.get("pinpai") == null ? null : Arrays.asList(q.get("pinpai").split(","));
            Integer promo = q.get("cuxiaotype") == null ? null : q.num("cuxiaotype", -1);
            List<Store.Goods> found = s.goods.stream()
                    .filter(g -> g.onSale)
                    .filter(g -> cat == null || s.inCat(g.catId, cat))
                    .filter(g -> word == null || g.name.toLowerCase().contains(word.toLowerCase()))
                    .filter(g -> brands == null || brands.contains(String.valueOf(g.brandId)))
                    .filter(g -> promo == null || g.promos.contains(promo))
                    .collect(Collectors.toList());
            // Prices are compared as BigDecimal, so 10.50 sorts above 9.00, where as strings it
            // would sort below.
            Comparator<Store.Goods> byPrice = Comparator.comparing(g -> new BigDecimal(s.price(g)));
            // jiage 1 gives the highest price first and 2 the lowest first; xiaoliang 1 sorts by
            // people descending only when jiage is neither; with no option the store order stays.
            // List.sort is stable, so ties keep store order.
            if ("1".equals(q.get("jiage"))) found.sort(byPrice.reversed());
            else if ("2".equals(q.get("jiage"))) found.sort(byPrice);
            else if ("1".equals(q.get("xiaoliang"))) found.sort(Comparator.comparingInt((Store.Goods g) -> g.people).reversed());
            // Six per page unless limit is given.
            return list(page(found, q.num("page", 1), q.num("limit", 6)).stream().map(s::goodsRow).collect(Collectors.toList()));
        });
        r.put("googdsdetails", q -> {
            Store.Goods g = s.goods(q.id("goodsid"));
            // A missing or off-sale product gives a status 0 reply rather than a Fail.
            if (g == null || !g.onSale) return reply(0, "没有数据", null);
            Store.User u = s.user(q.id("userid"));
            if (u != null) {
                // Moves the product to the front of the viewer's history; removing it first keeps
                // a single entry, so viewing 5 with history [3,5,7] gives [5,3,7].
                u.history.remove(Long.valueOf(g.id));
                u.history.add(0, g.id);
            }
            // ifshoucang is inverted: 0 means the user has favourited the product, 1 means not or
            // no user; youhui is 1 when at least one coupon applies to it.
            return ok(s.goodsRow(g)
                    .fluentPut("goodsStock", String.valueOf(s.stock(g)))
                    .fluentPut("xiangqing", String.format(s.goodsDetailPage, g.id))
                    .fluentPut("goodsImg", g.images.stream().map(i -> new JSONObject().fluentPut("imgfile", i)).collect(Collectors.toList()))
                    .fluentPut("ifshoucang", u != null && u.favourites.contains(g.id) ? 0 : 1)
                    .fluentPut("youhui", s.couponsFor(g).isEmpty() ? "0" : "1")
                    .fluentPut("goodstishi", s.tips));
        });
        r.put("shoppice", q -> ok(new JSONObject().fluentPut("yunfei", s.yunfei).fluentPut("manjian", s.manjian)));
        // Recommendations for a product: the other goods, those of its top category first, 6 a page.
        r.put("goodsdetailstuijian", q -> {
            Store.Goods g = s.goods(q.id("goodsid"));
            if (g == null) throw new Fail("没有数据");
            // Goods in the same top category as this product sort first; the sort is stable, so
            // within each group the store order holds. Off-sale goods and the product itself are
            // left out.
            int top = s.topCat(g.catId);
            List<Store.Goods> others = s.goods.stream().filter(x -> x.onSale && x.id != g.id)
                    .sorted(Comparator.comparingInt(x -> s.topCat(x.catId) == top ? 0 : 1)).collect(Collectors.toList());
            // The page number comes from page, falling back to currentPage, then to 1.
            return list(page(others, q.num("page", q.num("currentPage", 1)), 6).stream().map(s::goodsRow).collect(Collectors.toList()));
        });
        r.put("goodsattr", q -> {
            Store.Goods g = s.goods(q.id("goodsid"));
            if (g == null) throw new Fail("没有数据");
            // Attributes come in attrId order.
            return list(g.attrs.stream().sorted(Comparator.comparingInt(a -> a.attrId)).collect(Collectors.toList()));
        });
        // The SKU for a (possibly partial) choice of spec values: id and price only when one combination is fully chosen.
        r.put("goodsattrprice", q -> {
            Store.Goods g = s.goods(q.id("goodsid"));
            if (g == null || !g.onSale) throw new Fail("没有数据");
            List<String> chosen = q.get("attrvals") == null ? Collections.emptyList() : Arrays.asList(q.get("attrvals").split(","));
            // A SKU matches when every chosen value is one of its comma-separated key values,
            // compared as exact strings; with no attrvals every SKU matches, so goodsStock is the
            // product's total.
            List<Store.Sku> match = g.skus.stream().filter(k -> Arrays.asList(k.key.split(",")).containsAll(chosen)).collect(Collectors.toList());
            // Example: attrs colour and size, SKUs red,S and red,M. attrvals=red matches both, so
            // goodsId and shopPrice stay empty and goodsStock is their summed stock; red,M matches
            // one with both attributes chosen, giving its id and price.
            Store.Sku one = chosen.size() == g.attrs.size() && match.size() == 1 ? match.get(0) : null;
            return ok(new JSONObject()
                    .fluentPut("goodsId", one == null ? "" : String.valueOf(one.id))
                    .fluentPut("shopPrice", one == null ? "" : Store.money(new BigDecimal(one.price)))
                    .fluentPut("goodsStock", String.valueOf(match.stream().mapToInt(k -> k.stock).sum())));
        });
        r.put("goodshoucang", q -> {
            Store.User u = s.user(q.id("userid"));
            Store.Goods g = s.goods(q.id("goodid"));
            if (u == null || g == null) throw new Fail("收藏失败");
            // Removing first means state 0 puts the product at the front exactly once, even if it
            // was already there, and any other state just unfavourites it.
            u.favourites.remove(Long.valueOf(g.id));
            if ("0".equals(q.get("state"))) u.favourites.add(0, g.id);
            return ok(null);
        });
        r.put("goodspingjialist", q -> {
            long id = q.id("goodsid");
            // All of the product's reviews, newest first; pingjiacount and haopingcount count all
            // of them, not only the page.
            List<Store.Review> all = s.reviews.stream().filter(v -> v.goodsId == id)
                    .sorted(Comparator.comparing((Store.Review v) -> v.createTime).reversed()).collect(Collectors.toList());
            List<Store.Review> one = page(all, q.num("page", 1), q.num("limit", 6));
            // Status is 1 even for an empty page, where only the message changes; a review counts
            // as good when its goodsScore is 0.
            return reply(1, one.isEmpty() ? "没有数据" : "成功", new JSONObject()
                    .fluentPut("pingjiacount", all.size())
                    .fluentPut("haopingcount", all.stream().filter(v -> "0".equals(v.goodsScore)).count())
                    .fluentPut("list", one.stream().map(s::reviewJson).collect(Collectors.toList())));
        });
        r.put("goodsShare", q -> {
            Store.Goods g = s.goods(q.id("goodsid"));
            if (g == null) throw new Fail("没有数据");
            return ok(Collections.singletonList(String.format(s.goodsSharePage, g.id)));
        });
        // A product check (goodstype 1: product ids) or a cart check (SKU ids): one row per id, in
        // order; goodsId -1 for one that is gone or off the shelf.
        r.put("purchaseCheck", q -> {
            // goodstype 1 reads the ids as product ids; any other value reads them as SKU ids and
            // finds each one's product.
            boolean products = "1".equals(q.get("goodstype"));
            List<JSONObject> rows = Arrays.stream(q.need("goodsid").split(",")).map(id -> {
                // A blank or non-numeric id makes parseLong throw NumberFormatException out of the
                // handler instead of giving a -1 row.
                long n = Long.parseLong(id.trim());
                Store.Goods g = products ? s.goods(n) : s.goodsOfSku(n);
                if (g == null || !g.onSale) {
                    return new JSONObject().fluentPut("goodsId", -1).fluentPut("goodsName", "").fluentPut("shopPrice", "")
                            .fluentPut("goodsImg", "").fluentPut("goodsAttrs", "");
                }
                Store.Sku k = products ? null : s.sku(n);
                // For a SKU the product row is kept but goodsId, shopPrice and goodsAttrs become
                // the SKU's id, price and key; a product id gets an empty goodsAttrs.
                return k == null ? s.goodsRow(g).fluentPut("goodsAttrs", "") : s.goodsRow(g).fluentPut("goodsId", k.id)
                        .fluentPut("shopPrice", Store.money(new BigDecimal(k.price))).fluentPut("goodsAttrs", k.key);
            }).collect(Collectors.toList());
            return ok(rows);
        });

        // ---- coupon centre
        r.put("shouyeyouhuifenlei", q -> ok(topCategories(s).stream()
                .filter(c -> s.coupons.stream().anyMatch(k -> s.active(k) && k.fenleiid == c.catId)).collect(Collectors.toList())));
        r.put("fenleiyouhuiquan", q -> {
            Integer cat = q.get("fenleiid") == null ? null : q.num("fenleiid", -1);
            // Only active coupons; a fenleiid must equal the coupon's own fenleiid, so, unlike the
            // goods lists, subcategories do not count.
            List<Store.Coupon> found = s.coupons.stream().filter(c -> s.active(c) && (cat == null || c.fenleiid == cat)).collect(Collectors.toList());
            return list(page(found, q.num("page", 1), q.num("limit", 6)).stream()
                    .map(c -> s.couponJson(c, q.id("userid"))).collect(Collectors.toList()));
        });
        r.put("goodsdetailstyouhuiquanlist", q -> {
            Store.Goods g = s.goods(q.id("goodsid"));
            if (g == null) throw new Fail("没有数据");
            // Six per page, with no limit parameter; which coupons apply is up to couponsFor.
            return list(page(s.couponsFor(g), q.num("page", 1), 6).stream()
                    .map(c -> s.couponJson(c, q.id("userid"))).collect(Collectors.toList()));
        });
        // Claim: 1 claimed, 0 refused (already owned, not active), -1 none left.
        r.put("youhuiquanlingqu", q -> {
            // Checks run in this order, so a user who already holds the coupon is told so even
            // when none are left, and the -1 answer comes only once every other check has passed.
            Store.User u = s.user(q.id("userid"));
            Store.Coupon c = s.coupon(q.num("youhuiid", -1));
            if (u == null) throw new Fail("请先登录");
            if (c == null) throw new Fail("优惠券不存在");
            if (s.userCoupon(u.userId, c.youhuiid) != null) throw new Fail("您已领取过该优惠券");
            if (!s.active(c)) throw new Fail("优惠券不在领取时间内");
            if (c.claimed >= c.stock) return reply(-1, "优惠券已领完", null);
            Store.UserCoupon mine = new Store.UserCoupon();
            mine.userId = u.userId;
            mine.youhuiid = c.youhuiid;
            s.userCoupons.add(mine);
            // claimed only grows here and only while below stock, so this action never takes it
            // past stock.
            c.claimed++;
            return reply(1, "领取成功", null);
        });
    }

    private static List<Store.Category> topCategories(Store s) {
        // parentId 0 marks a top-level category.
        return s.categories.stream().filter(c -> c.parentId == 0).collect(Collectors.toList());
    }
}
