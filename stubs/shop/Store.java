// Stands in for the shop server's database: the in-memory state of the shop server stand-in, seeded from /shop/shop-data.json.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The shop's state. Field names are the keys of the data file and, where the app reads the same
 * shape, the keys of the API replies (so those records go out as they are). Handlers change it
 * under the store's lock; tests read it to see what a request changed.
 */
public class Store {
    public static class Category { public int catId, parentId; public String catName, catIcon = "", banner = "", tupanfile; }
    public static class Brand { public int id; public String pinpainame; }
    /** A spec attribute of one product (the app's GuiGe). */
    public static class Attr { public int attrId; public String attrName; public List<String> attrvals; }
    /** One spec combination: key is "attrId_value,..." sorted by attrId, "" for a product without specs. */
    public static class Sku { public long id; public String key = "", price; public int stock; }
    public static class Goods {
        public long id;
        public int catId, brandId, people;
        public String name;
        public boolean onSale = true;
        public List<String> images;
        /** The home promotion blocks (cuxiaotype 1, 2, 3) this product is in. */
        public List<Integer> promos = new ArrayList<>();
        public List<Attr> attrs = new ArrayList<>();
        public List<Sku> skus;
    }
    public static class Ad { public String adFile; public int adType = 1; public String adURL = ""; public Long goodsId; }
    public static class Search { public int id; public String antistop; }
    public static class Region { public int id; public String name; }
    /** youhuiname is the discount, youhuitiaojian the minimum spend, fenleiid the top category (0 = all). */
    public static class Coupon { public int youhuiid, fenleiid, stock, claimed; public String youhuiname, youhuitiaojian, youhuistarttime, youhuiendtime; }
    public static class User {
        public long userId;
        public String loginName, password, userName, userPhoto = "", cid = "";
        /** Product ids, newest first. */
        public List<Long> favourites = new ArrayList<>(), history = new ArrayList<>();
    }
    public static class UserCoupon { public long userId, orderId; public int youhuiid; public boolean used; }
    /** regionId is a Region id; address is the detail typed by the user. */
    public static class Address { public long addressId, userId; public int regionId; public String userName, userPhone, address; public boolean isDefault; }
    /** An order line: goodsId is the SKU id, productId the product. */
    public static class Line { public long goodsId, productId; public String goodsName, goodsImg, shopPrice, goodsAttr = ""; public int goodsNum; }
    public static class Log { public int logOrderStatus; public String logTime; }
    /**
     * orderStatus: -1 to pay, 1 paid, 2 shipped, 3 received, 4 reviewed, 5 closed by an after-sales request.
     * returnGoods: 0 none, 1 submitted, 2 accepted, 3 done; logTime is the time of that request.
     * invoice: 0 none, 1 requested, 2 processed.
     */
    public static class Order {
        public long orderId, userId;
        public String orderNo, orderStatus, payType = "0", totalMoney, couponPrice = "", orderFreight, needPay;
        public String userName = "", userTel = "", address = "", orderRemarks = "";
        public Integer couponId;
        public List<Line> goods;
        public List<Log> orderLogTime = new ArrayList<>();
        public boolean deleted;
        public int invoice;
        public String returnGoods = "0", returnType = "", returnDescription = "", logTime = "";
    }
    /** goodsId is the product; goodsScore 0 good, 1 neutral, 2 bad. */
    public static class Review { public long id, userId, goodsId, orderId; public String goodsScore, content, goodAttr = "", createTime; public List<String> images = new ArrayList<>(); }
    /** userId 0 is a platform message; messStatus "1" is read. */
    public static class Message { public long id, userId; public String msgTitle, msgContent, createTime, messStatus = "0"; }
    public static class Feedback { public long reply_id, user_id; public String user_content, create_time, update_time = "0000-00-00 00:00:00", admin_content = ""; }

    /** The version getAppVersion answers; null answers status 0. The app's versionName is "1.0". */
    public String appVersion;
    /** Freight and the goods total from which it is free. */
    public String yunfei, manjian;
    public String tips, serviceQq, agreementPage, aboutPage, appSharePage, goodsSharePage, goodsDetailPage, defaultPhoto;
    public String wxAppId, wxPartnerId, alipayAppId;
    /** The last id handed out to a new record. */
    public long seq;

    public List<Category> categories;
    public List<Brand> brands;
    public List<Goods> goods;
    public List<Ad> banners, recommendAds;
    /** The home category ad {adFile, fenleiid} and the coupon-centre banner {adFile}. */
    public JSONObject categoryAd, couponAd;
    public List<Search> keywords;
    public List<Region> regions;
    public List<Coupon> coupons;
    public List<User> users;
    public List<UserCoupon> userCoupons;
    public List<Address> addresses;
    public List<Order> orders;
    public List<Review> reviews;
    public List<Message> messages;
    public List<Feedback> feedback;
    /** "type_thirdid" of a QQ/WeChat login -> user id. */
    public Map<String, Long> thirdLogins = new HashMap<>();
    /** phone -> the last code sendVerifyCode issued for it. */
    public Map<String, String> verifyCodes = new HashMap<>();
    /** Uploaded files (photos, review pictures) by their relative path. */
    public Map<String, byte[]> uploads = new HashMap<>();

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/shop/shop-data.json")) {
            Store s = JSON.parseObject(in, StandardCharsets.UTF_8, Store.class);
            s.orders.forEach(s::fill);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String verifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    long newId() {
        return ++seq;
    }

    // ---- look-ups (null when absent)

    public Goods goods(long id) {
        return goods.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public Sku sku(long id) {
        return goods.stream().flatMap(g -> g.skus.stream()).filter(k -> k.id == id).findFirst().orElse(null);
    }

    public Goods goodsOfSku(long skuId) {
        return goods.stream().filter(g -> g.skus.stream().anyMatch(k -> k.id == skuId)).findFirst().orElse(null);
    }

    public Category category(int id) {
        return categories.stream().filter(c -> c.catId == id).findFirst().orElse(null);
    }

    public User user(long id) {
        return users.stream().filter(u -> u.userId == id).findFirst().orElse(null);
    }

    public User userByPhone(String phone) {
        return users.stream().filter(u -> u.loginName.equals(phone)).findFirst().orElse(null);
    }

    public Order order(long id) {
        return orders.stream().filter(o -> o.orderId == id).findFirst().orElse(null);
    }

    public Address address(long id) {
        return addresses.stream().filter(a -> a.addressId == id).findFirst().orElse(null);
    }

    public Region region(int id) {
        return regions.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    public Coupon coupon(int id) {
        return coupons.stream().filter(c -> c.youhuiid == id).findFirst().orElse(null);
    }

    public UserCoupon userCoupon(long userId, int couponId) {
        return userCoupons.stream().filter(u -> u.userId == userId && u.youhuiid == couponId).findFirst().orElse(null);
    }

    // ---- catalogue rules

    /** The top-level category above (or at) a category. */
    int topCat(int catId) {
        Category c = category(catId);
        return c == null || c.parentId == 0 ? catId : topCat(c.parentId);
    }

    /** Whether catId is ancestor or lies below it. */
    boolean inCat(int catId, int ancestor) {
        Category c = category(catId);
        return catId == ancestor || c != null && c.parentId != 0 && inCat(c.parentId, ancestor);
    }

    /** The lowest price among the product's spec combinations. */
    String price(Goods g) {
        return money(g.skus.stream().map(k -> new BigDecimal(k.price)).min(BigDecimal::compareTo).get());
    }

    int stock(Goods g) {
        return g.skus.stream().mapToInt(k -> k.stock).sum();
    }

    /** A SKU's spec as the app shows it, e.g. "颜色：米白，尺寸：1.5m". */
    String attrText(Goods g, Sku k) {
        if (k.key.isEmpty()) return "";
        List<String> parts = new ArrayList<>();
        for (String pair : k.key.split(",")) {
            String[] p = pair.split("_", 2);
            String name = g.attrs.stream().filter(a -> a.attrId == Integer.parseInt(p[0])).map(a -> a.attrName).findFirst().orElse(p[0]);
            parts.add(name + "：" + p[1]);
        }
        return String.join("，", parts);
    }

    // ---- coupon rules

    boolean active(Coupon c) {
        String today = today();
        return c.youhuistarttime.compareTo(today) <= 0 && c.youhuiendtime.compareTo(today) >= 0;
    }

    /** The active coupons that apply to a product: store-wide or for its top category. */
    List<Coupon> couponsFor(Goods g) {
        int top = topCat(g.catId);
        return coupons.stream().filter(c -> active(c) && (c.fenleiid == 0 || c.fenleiid == top)).collect(Collectors.toList());
    }

    /** A user's coupon: 0 unused, 1 used, 2 expired. */
    int state(UserCoupon u) {
        return u.used ? 1 : coupon(u.youhuiid).youhuiendtime.compareTo(today()) < 0 ? 2 : 0;
    }

    /** Whether the lines within the coupon's scope reach its minimum spend. */
    boolean fits(Coupon c, List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : lines) {
            if (c.fenleiid == 0 || topCat(goods(l.productId).catId) == c.fenleiid) {
                sum = sum.add(new BigDecimal(l.shopPrice).multiply(BigDecimal.valueOf(l.goodsNum)));
            }
        }
        return sum.compareTo(new BigDecimal(c.youhuitiaojian)) >= 0;
    }

    // ---- order prices

    /**
     * An unsaved order for comma-joined SKU ids and quantities (and spec texts), priced with the
     * coupon when one is given. Refuses goods that are gone and a coupon the user cannot use.
     */
    Order price(long userId, String skuIds, String nums, String attrs, String couponId) {
        String[] ids = skuIds.split(","), ns = nums.split(","), as = attrs == null ? new String[0] : attrs.split(",", -1);
        Order o = new Order();
        o.userId = userId;
        o.goods = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Line l = new Line();
            l.goodsId = Long.parseLong(ids[i].trim());
            l.goodsNum = Integer.parseInt(ns[i].trim());
            l.goodsAttr = i < as.length ? as[i] : "";
            o.goods.add(l);
        }
        // The order screen sends -1 once its "no coupon" row (不使用优惠券) was chosen.
        o.couponId = couponId == null || couponId.equals("-1") ? null : Integer.valueOf(couponId);
        fill(o);
        if (o.couponId != null) {
            UserCoupon u = userCoupon(userId, o.couponId);
            if (u == null || state(u) != 0 || !active(coupon(o.couponId)) || !fits(coupon(o.couponId), o.goods)) {
                throw new ShopServer.Fail("优惠券不可用");
            }
        }
        return o;
    }

    /** Completes the lines from the catalogue and computes the goods total, discount, freight and amount due. */
    void fill(Order o) {
        BigDecimal total = BigDecimal.ZERO;
        for (Line l : o.goods) {
            Goods g = goodsOfSku(l.goodsId);
            if (g == null || !g.onSale || l.goodsNum <= 0) throw new ShopServer.Fail("商品已下架");
            Sku k = sku(l.goodsId);
            l.productId = g.id;
            l.goodsName = g.name;
            l.goodsImg = g.images.get(0);
            l.shopPrice = money(new BigDecimal(k.price));
            if (l.goodsAttr == null || l.goodsAttr.isEmpty()) l.goodsAttr = attrText(g, k);
            total = total.add(new BigDecimal(k.price).multiply(BigDecimal.valueOf(l.goodsNum)));
        }
        BigDecimal off = o.couponId == null ? BigDecimal.ZERO : new BigDecimal(coupon(o.couponId).youhuiname);
        BigDecimal freight = total.compareTo(new BigDecimal(manjian)) >= 0 ? BigDecimal.ZERO : new BigDecimal(yunfei);
        o.totalMoney = money(total);
        o.couponPrice = o.couponId == null ? "" : money(off);
        o.orderFreight = money(freight);
        o.needPay = money(total.subtract(off).max(BigDecimal.ZERO).add(freight));
    }

    // ---- reply shapes

    /** A goods row of the lists: goodsId, goodsName, goodsImg (first image), shopPrice, people. */
    JSONObject goodsRow(Goods g) {
        return new JSONObject()
                .fluentPut("goodsId", g.id)
                .fluentPut("goodsName", g.name)
                .fluentPut("goodsImg", g.images.get(0))
                .fluentPut("shopPrice", price(g))
                .fluentPut("people", g.people);
    }

    JSONObject userJson(User u) {
        return new JSONObject()
                .fluentPut("userId", u.userId)
                .fluentPut("userName", u.userName)
                .fluentPut("loginName", u.loginName)
                .fluentPut("userPhoto", u.userPhoto);
    }

    /** A coupon with its scope text and isGet (1 when the user has claimed it). */
    JSONObject couponJson(Coupon c, long userId) {
        JSONObject o = (JSONObject) JSON.toJSON(c);
        o.put("youhuipinlei", c.fenleiid == 0 ? "全场通用" : category(c.fenleiid).catName + "可用");
        o.put("isGet", userCoupon(userId, c.youhuiid) == null ? 0 : 1);
        return o;
    }

    /** addressId, userName, userPhone, name (region), address (detail), id (region id), isDefault 1/0. */
    JSONObject addressJson(Address a) {
        return new JSONObject()
                .fluentPut("addressId", a.addressId)
                .fluentPut("userName", a.userName)
                .fluentPut("userPhone", a.userPhone)
                .fluentPut("name", region(a.regionId).name)
                .fluentPut("address", a.address)
                .fluentPut("id", a.regionId)
                .fluentPut("isDefault", a.isDefault ? 1 : 0);
    }

    /** A review as the app's MyJudge: reviewer, score, text, pictures and the product (goods[0].goodsId). */
    JSONObject reviewJson(Review r) {
        User u = user(r.userId);
        Goods g = goods(r.goodsId);
        return new JSONObject()
                .fluentPut("userName", u.userName)
                .fluentPut("userPhoto", u.userPhoto)
                .fluentPut("goodsScore", r.goodsScore)
                .fluentPut("createTime", r.createTime)
                .fluentPut("content", r.content)
                .fluentPut("goodAttr", r.goodAttr)
                .fluentPut("images", r.images)
                .fluentPut("goodsImg", g.images.get(0))
                .fluentPut("goodsName", g.name)
                .fluentPut("shopPrice", price(g))
                .fluentPut("goods", Collections.singletonList(goodsRow(g)));
    }

    // ---- formats

    static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
