// Stands in for the shop server's order actions: prices, placing and listing orders, payment strings, returns, reviews, invoices.
package shop;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static shop.ShopServer.Fail;
import static shop.ShopServer.Handler;
import static shop.ShopServer.Req;
import static shop.ShopServer.Upload;
import static shop.ShopServer.list;
import static shop.ShopServer.ok;
import static shop.ShopServer.page;

/** Order, payment, after-sales, review and invoice actions. */
final class OrderApi {
    private OrderApi() {
    }

    static void register(Map<String, Handler> r, Store s) {
        // ---- placing an order
        r.put("orderSumPrice", q -> {
            Store.Order o = s.price(q.id("userid"), q.need("goodsid"), q.need("goodsnum"), null, q.get("coupon"));
            return ok(new JSONObject()
                    .fluentPut("goodsPrice", o.totalMoney)
                    .fluentPut("couponPrice", o.couponPrice)
                    .fluentPut("freight", o.orderFreight)
                    .fluentPut("needPayPrice", o.needPay));
        });
        // The user's unused coupons whose minimum spend the posted goods reach.
        r.put("orderyouhuiquanlist", q -> {
            long uid = q.id("userid");
            List<Store.Line> lines = s.price(uid, q.need("goodsid"), q.need("goodsnum"), null, null).goods;
            return list(s.userCoupons.stream().filter(u -> u.userId == uid && s.state(u) == 0)
                    .map(u -> s.coupon(u.youhuiid)).filter(c -> s.active(c) && s.fits(c, lines))
                    .map(c -> s.couponJson(c, uid)).collect(Collectors.toList()));
        });
        // Stores the order unpaid (-1), takes the stock and the coupon, and answers its pay data and top-level orderId.
        r.put("createOrder", q -> {
            Store.User u = s.user(q.id("userid"));
            if (u == null) throw new Fail("请先登录");
            String payType = q.get("paytype", "");
            if (!payType.equals("1") && !payType.equals("2")) throw new Fail("请选择支付方式");
            Store.Order o = s.price(u.userId, q.need("goodsid"), q.need("goodsnum"), q.get("goodsattr"), q.get("coupon"));
            for (Store.Line l : o.goods) {
                if (s.sku(l.goodsId).stock < l.goodsNum) throw new Fail(l.goodsName + "库存不足");
            }
            o.orderId = s.newId();
            o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.orderId;
            o.orderStatus = "-1";
            o.userName = q.get("username", "");
            o.userTel = q.get("userphone", "");
            o.address = q.get("useraddress", "");
            o.orderRemarks = q.get("comment", "");
            o.orderLogTime.add(log(0));
            o.goods.forEach(l -> s.sku(l.goodsId).stock -= l.goodsNum);
            if (o.couponId != null) {
                Store.UserCoupon c = s.userCoupon(u.userId, o.couponId);
                c.used = true;
                c.orderId = o.orderId;
            }
            s.orders.add(o);
            return ok(payData(s, o, payType, o.goods.get(0).goodsName, "APP支付")).fluentPut("orderId", String.valueOf(o.orderId));
        });
        // Pay data for an unpaid order; nothing here marks an order paid.
        r.put("AlipayHikePay", q -> ok(payData(s, unpaid(s, q), "1", q.get("title", ""), q.get("body", "APP支付"))));
        r.put("WeChatHikePay", q -> ok(payData(s, unpaid(s, q), "2", q.get("body", ""), "")));

        // ---- my orders: orderstade 0 all, -1 to pay, 2 to receive (1, 2), 3 to review, 4 finished (4, 5)
        r.put("orderList", q -> {
            String stade = q.get("orderstade", "0");
            return list(page(mine(s, q.id("userid"), o -> inTab(o.orderStatus, stade)), q.num("page", 1), q.num("limit", 6)));
        });
        r.put("orderView", q -> ok(order(s, q)));
        r.put("countEachOrderStatus", q -> {
            long uid = q.id("userid");
            return ok(new JSONObject()
                    .fluentPut("obligation", mine(s, uid, o -> o.orderStatus.equals("-1")).size())
                    .fluentPut("waitForReceiving", mine(s, uid, o -> inTab(o.orderStatus, "2")).size())
                    .fluentPut("waitForEvaluate", mine(s, uid, o -> o.orderStatus.equals("3")).size())
                    .fluentPut("returnOfTheGoods", mine(s, uid, o -> o.returnGoods.equals("1") || o.returnGoods.equals("2")).size()));
        });
        // Cancels an unpaid order (stock and coupon back) or removes a finished one from the lists.
        r.put("deleOrder", q -> {
            Store.Order o = order(s, q);
            if (o.orderStatus.equals("-1")) {
                o.goods.forEach(l -> s.sku(l.goodsId).stock += l.goodsNum);
                if (o.couponId != null) s.userCoupon(o.userId, o.couponId).used = false;
            } else if (!o.orderStatus.equals("4") && !o.orderStatus.equals("5")) {
                throw new Fail("操作错误");
            }
            o.deleted = true;
            return ok(null);
        });
        r.put("affirmOrder", q -> {
            Store.Order o = order(s, q);
            if (!o.orderStatus.equals("1") && !o.orderStatus.equals("2")) throw new Fail("操作错误");
            o.orderStatus = "3";
            o.orderLogTime.add(log(3));
            return ok(null);
        });

        // ---- after-sales: stade 1 return, 2 exchange; returnGoods 1 submitted, 2 accepted, 3 done
        r.put("applyQuitGoods", q -> {
            Store.Order o = order(s, q);
            String type = q.get("stade", "");
            if (!o.orderStatus.equals("3") || !type.equals("1") && !type.equals("2")) throw new Fail("该订单不能退换货");
            o.orderStatus = "5";
            o.returnGoods = "1";
            o.returnType = type;
            o.returnDescription = q.need("description");
            o.logTime = Store.now();
            return ok(null);
        });
        r.put("returnGoodsList", q -> {
            String stade = q.get("stade", "1");
            return list(page(mine(s, q.id("userid"), o -> o.returnGoods.equals(stade)), q.num("page", 1), q.num("limit", 6)));
        });
        r.put("returnGoodsView", q -> {
            Store.Order o = order(s, q);
            if (o.returnGoods.equals("0")) throw new Fail("没有退换货记录");
            return ok(o);
        });

        // ---- reviews: one request per order line (goodsid is its SKU); the order is reviewed (4) once every line is
        r.put("orderComments", q -> {
            Store.User u = s.user(q.id("userid"));
            Store.Order o = s.order(q.id("orderid"));
            Store.Goods g = s.goodsOfSku(q.id("goodsid"));
            if (u == null || o == null || g == null || !o.orderStatus.equals("3")) throw new Fail("提交失败");
            Store.Review v = new Store.Review();
            v.id = s.newId();
            v.userId = u.userId;
            v.goodsId = g.id;
            v.orderId = o.orderId;
            v.goodsScore = q.get("stade", "0");
            v.content = q.need("content");
            v.goodAttr = q.get("goodsattr", "");
            v.createTime = Store.now();
            for (Upload f : q.files("photo[]")) {
                String path = "Upload/comment/" + v.id + "_" + (v.images.size() + 1) + f.ext();
                s.uploads.put(path, f.bytes);
                v.images.add(path);
            }
            s.reviews.add(v);
            if (s.reviews.stream().filter(x -> x.orderId == o.orderId).count() >= o.goods.size()) o.orderStatus = "4";
            return ok(null);
        });
        r.put("myComments", q -> {
            long uid = q.id("userid");
            List<Store.Review> found = s.reviews.stream().filter(v -> v.userId == uid)
                    .sorted(Comparator.comparing((Store.Review v) -> v.createTime).reversed()).collect(Collectors.toList());
            return list(page(found, q.num("page", 1), q.num("limit", 6)).stream().map(s::reviewJson).collect(Collectors.toList()));
        });

        // ---- invoices: stdate 0 paid orders without one, 1 requested, 2 processed
        r.put("fapiaoordelist", q -> {
            int state = q.num("stdate", 0);
            return list(page(mine(s, q.id("user_id"), o -> o.invoice == state && !o.orderStatus.equals("-1")), q.num("page", 1), q.num("limit", 6)));
        });
        r.put("fapiaoorderadd", q -> {
            List<Store.Order> chosen = new ArrayList<>();
            for (String id : q.need("orderid").split(",")) {
                Store.Order o = s.order(Long.parseLong(id.trim()));
                if (o == null || o.orderStatus.equals("-1")) throw new Fail("订单不能开发票");
                chosen.add(o);
            }
            chosen.stream().filter(o -> o.invoice == 0).forEach(o -> o.invoice = 1);
            return ok(null);
        });
    }

    /** Whether an order status belongs to an orderList tab. */
    private static boolean inTab(String status, String stade) {
        switch (stade) {
            case "0": return true;
            case "-1": return status.equals("-1");
            case "2": return status.equals("1") || status.equals("2");
            case "3": return status.equals("3");
            case "4": return status.equals("4") || status.equals("5");
            default: return false;
        }
    }

    /** The user's orders still shown (not cancelled or deleted) that match, newest first. */
    private static List<Store.Order> mine(Store s, long userId, Predicate<Store.Order> which) {
        return s.orders.stream().filter(o -> o.userId == userId && !o.deleted && which.test(o))
                .sorted(Comparator.comparingLong((Store.Order o) -> o.orderId).reversed()).collect(Collectors.toList());
    }

    private static Store.Order order(Store s, Req q) {
        Store.Order o = s.order(q.id("orderid"));
        if (o == null || o.deleted) throw new Fail("订单不存在");
        return o;
    }

    private static Store.Order unpaid(Store s, Req q) {
        Store.Order o = order(s, q);
        if (!o.orderStatus.equals("-1")) throw new Fail("订单状态错误");
        return o;
    }

    private static Store.Log log(int status) {
        Store.Log l = new Store.Log();
        l.logOrderStatus = status;
        l.logTime = Store.now();
        return l;
    }

    /** Pay data for an order: the Alipay order string (paytype 1) or the seven WeChat pay parameters (2). */
    private static Object payData(Store s, Store.Order o, String payType, String title, String body) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        if (payType.equals("1")) {
            String content = new JSONObject().fluentPut("out_trade_no", o.orderNo).fluentPut("total_amount", o.needPay)
                    .fluentPut("subject", title).fluentPut("body", body).fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString();
            String unsigned = "app_id=" + s.alipayAppId + "&biz_content=" + content + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + Store.now() + "&version=1.0";
            // The sign is an MD5 hex of the unsigned string in this stub, whereas Alipay, for
            // sign_type RSA2, expects a Base64 RSA signature over SHA-256 made with the merchant's
            // private key.
            return unsigned + "&sign=" + md5(unsigned);
        }
        Map<String, Object> p = new TreeMap<>();
        p.put("appid", s.wxAppId);
        p.put("partnerid", s.wxPartnerId);
        // This stub builds the prepay id from the order number, whereas WeChat Pay issues prepay
        // ids through its unified order call.
        p.put("prepayid", "wx" + o.orderNo);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", md5(o.orderNo + time).substring(0, 16));
        p.put("timestamp", time);
        // The parameters are joined in key order and hashed with MD5 without a merchant key,
        // whereas WeChat Pay appends "&key=" and the merchant's API key before hashing.
        p.put("sign", md5(p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"))).toUpperCase());
        return new JSONObject(p);
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
