// Stands in for the shop server's account actions: login and registration, profile, addresses, favourites, coupons, messages, feedback.
package shop;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import static shop.ShopServer.Fail;
import static shop.ShopServer.Handler;
import static shop.ShopServer.Req;
import static shop.ShopServer.Upload;
import static shop.ShopServer.list;
import static shop.ShopServer.ok;
import static shop.ShopServer.page;
import static shop.ShopServer.reply;

/** Account, profile, address, favourite, user-coupon, message and feedback actions. */
final class UserApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserApi() {
    }

    static void register(Map<String, Handler> r, Store s) {
        // ---- account
        r.put("login", q -> {
            Store.User u = s.userByPhone(q.get("user", ""));
            if (u == null || !u.password.equals(q.get("password"))) throw new Fail("账号或密码错误");
            u.cid = q.get("cid", u.cid);
            return ok(s.userJson(u));
        });
        r.put("register", q -> q.get("user") == null ? thirdLogin(s, q) : register(s, q));
        r.put("sendVerifyCode", q -> {
            String phone = q.need("phone");
            if ("0".equals(q.get("state")) && s.userByPhone(phone) != null) throw new Fail("该手机号已注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // The code is only kept in verifyCodes, where Store.verifyCode and checkCode read it
            // back; no SMS goes to the phone, unlike the shop server's own sendVerifyCode, which
            // texts the code to the user.
            s.verifyCodes.put(phone, code);
            return ok(null);
        });
        r.put("forget_pass", q -> {
            Store.User u = s.userByPhone(q.need("name"));
            if (u == null) throw new Fail("该手机号未注册");
            checkCode(s, u.loginName, q.get("code"));
            u.password = q.need("newpass");
            return ok(null);
        });
        r.put("save_pass", q -> {
            Store.User u = user(s, q);
            if (!u.password.equals(q.get("pass"))) throw new Fail("原密码错误");
            u.password = q.need("newpass");
            return ok(null);
        });
        r.put("updateUserTel", q -> {
            Store.User u = user(s, q);
            String tel = q.need("tel");
            if (s.userByPhone(tel) != null) throw new Fail("该手机号已注册");
            checkCode(s, u.loginName, q.get("oldcode"));
            checkCode(s, tel, q.get("code"));
            u.loginName = tel;
            return ok(s.userJson(u));
        });
        r.put("getUserInfo", q -> {
            Store.User u = user(s, q);
            u.cid = q.get("cid", u.cid);
            return ok(s.userJson(u));
        });
        r.put("alterNickname", q -> {
            user(s, q).userName = q.need("username");
            return ok(null);
        });
        r.put("editPersonPhoto", q -> {
            Store.User u = user(s, q);
            if (q.files("photo").isEmpty()) throw new Fail("头像上传失败");
            Upload f = q.files("photo").get(0);
            u.userPhoto = "Upload/head/" + u.userId + "_" + s.newId() + f.ext();
            s.uploads.put(u.userPhoto, f.bytes);
            return ok(new JSONObject().fluentPut("userPhoto", u.userPhoto));
        });

        // ---- pages and contacts
        r.put("shoptcp", q -> ok(Collections.singletonList(s.agreementPage)));
        r.put("about", q -> ok(Collections.singletonList(s.aboutPage)));
        r.put("appShare", q -> ok(Collections.singletonList(s.appSharePage)));
        r.put("serviceqq", q -> ok(Collections.singletonList(s.serviceQq)));

        // ---- addresses
        r.put("getAddSite", q -> list(s.regions));
        r.put("mySiteList", q -> {
            long uid = user(s, q).userId;
            return list(s.addresses.stream().filter(a -> a.userId == uid).map(s::addressJson).collect(Collectors.toList()));
        });
        r.put("addSite", q -> {
            Store.Address a = new Store.Address();
            a.userId = user(s, q).userId;
            edit(s, a, q);
            a.addressId = s.newId();
            s.addresses.add(a);
            return ok(s.addressJson(a));
        });
        r.put("editSite", q -> ok(s.addressJson(edit(s, address(s, q), q))));
        r.put("siteView", q -> ok(s.addressJson(address(s, q))));
        r.put("deleSite", q -> {
            s.addresses.remove(address(s, q));
            return ok(null);
        });
        // The default address, else the newest; address is the region name followed by the detail.
        r.put("checkDefaultSite", q -> {
            long uid = q.id("userid");
            Store.Address a = s.addresses.stream().filter(x -> x.userId == uid)
                    .max(Comparator.comparing((Store.Address x) -> x.isDefault).thenComparingLong(x -> x.addressId)).orElse(null);
            if (a == null) return reply(0, "暂无收货地址", null);
            JSONObject o = s.addressJson(a);
            return ok(o.fluentPut("address", o.getString("name") + a.address));
        });

        // ---- favourites (zhuangtai 1) and browsing history (0)
        r.put("goodsshoucanglist", q -> {
            Store.User u = user(s, q);
            List<Long> ids = "1".equals(q.get("zhuangtai")) ? u.favourites : u.history;
            List<Store.Goods> goods = ids.stream().map(s::goods).filter(Objects::nonNull).collect(Collectors.toList());
            return list(page(goods, q.num("page", 1), q.num("limit", 6)).stream().map(s::goodsRow).collect(Collectors.toList()));
        });

        // ---- the user's coupons: youhuistate 0 unused, 1 used, 2 expired
        r.put("useryouhuilist", q -> {
            long uid = user(s, q).userId;
            int state = q.num("youhuistate", 0);
            List<Store.UserCoupon> mine = s.userCoupons.stream().filter(u -> u.userId == uid && s.state(u) == state).collect(Collectors.toList());
            return list(page(mine, q.num("page", 1), 6).stream().map(u -> s.couponJson(s.coupon(u.youhuiid), uid)).collect(Collectors.toList()));
        });
        // Counts for any user id: a guest (-1) has none of each, as the coupon screen reads three counts whatever the status.
        r.put("useryouhuicount", q -> {
            long uid = q.id("userid");
            int[] n = new int[3];
            s.userCoupons.stream().filter(u -> u.userId == uid).forEach(u -> n[s.state(u)]++);
            return ok(Arrays.asList(String.valueOf(n[0]), String.valueOf(n[1]), String.valueOf(n[2])));
        });

        // ---- messages: stade 0 the user's own, 1 the platform's (userId 0)
        r.put("messagesList", q -> {
            long owner = "1".equals(q.get("stade")) ? 0 : user(s, q).userId;
            List<Store.Message> found = s.messages.stream().filter(m -> m.userId == owner)
                    .sorted(Comparator.comparing((Store.Message m) -> m.createTime).reversed()).collect(Collectors.toList());
            return list(page(found, q.num("page", 1), q.num("limit", 15)));
        });
        r.put("getMessageDetails", q -> {
            long id = q.id("mesid");
            Store.Message m = s.messages.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("消息不存在"));
            m.messStatus = "1";
            return ok(m);
        });
        // Status 1 when the user has an unread message (own or platform), 0 otherwise.
        r.put("messagesRead", q -> {
            Store.User u = s.user(q.id("userid"));
            boolean unread = u != null && s.messages.stream().anyMatch(m -> (m.userId == u.userId || m.userId == 0) && "0".equals(m.messStatus));
            return unread ? reply(1, "有未读消息", null) : reply(0, "没有未读消息", null);
        });

        // ---- feedback
        r.put("feedbackadd", q -> {
            Store.Feedback f = new Store.Feedback();
            f.user_id = userBy(s, q, "user_id").userId;
            f.user_content = q.need("user_content");
            f.create_time = Store.now();
            f.reply_id = s.newId();
            s.feedback.add(f);
            return ok(null);
        });
        r.put("feedbacklist", q -> {
            long uid = userBy(s, q, "user_id").userId;
            return list(s.feedback.stream().filter(f -> f.user_id == uid)
                    .sorted(Comparator.comparing((Store.Feedback f) -> f.create_time).reversed()).collect(Collectors.toList()));
        });
        r.put("feedbackdetails", q -> {
            long id = q.id("fankuiid");
            return ok(s.feedback.stream().filter(f -> f.reply_id == id).findFirst().orElseThrow(() -> new Fail("没有数据")));
        });
    }

    /**
     * Registration (user = phone) or, with type and thirdid, binding a QQ/WeChat login to a new or
     * existing account. A new account needs the verify code last sent to the phone.
     */
    private static JSONObject register(Store s, Req q) {
        String phone = q.get("user"), third = q.get("thirdid");
        Store.User u = s.userByPhone(phone);
        if (u == null) {
            checkCode(s, phone, q.get("code"));
            u = new Store.User();
            u.userId = s.newId();
            u.loginName = phone;
            u.password = q.need("password");
            u.userName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.userPhoto = s.defaultPhoto;
            s.users.add(u);
        } else if (third == null) {
            throw new Fail("该手机号已注册");
        } else if (!u.password.equals(q.get("password"))) {
            throw new Fail("密码错误");
        }
        if (third != null) s.thirdLogins.put(q.get("type", "") + "_" + third, u.userId);
        u.cid = q.get("cid", u.cid);
        return ok(s.userJson(u));
    }

    /** Refuses a code other than the one last sent to the phone, as the user typed it from the SMS. */
    private static void checkCode(Store s, String phone, String code) {
        if (s.verifyCode(phone) == null) throw new Fail("请先获取验证码");
        if (!s.verifyCode(phone).equals(code)) throw new Fail("验证码不正确");
    }

    /** QQ/WeChat login (register without user): the bound account, or "账号未绑定手机号". */
    private static JSONObject thirdLogin(Store s, Req q) {
        Long id = s.thirdLogins.get(q.get("type", "") + "_" + q.get("thirdid", ""));
        if (id == null) return reply(1, "账号未绑定手机号", null);
        Store.User u = s.user(id);
        u.cid = q.get("cid", u.cid);
        return ok(s.userJson(u));
    }

    /** Sets an address from addSite/editSite parameters; stade 1 makes it the user's only default. */
    private static Store.Address edit(Store s, Store.Address a, Req q) {
        if (s.region(q.num("diqu", -1)) == null) throw new Fail("地区不存在");
        a.userName = q.need("name");
        a.userPhone = q.need("phone");
        a.address = q.need("dizhi");
        a.regionId = q.num("diqu", -1);
        a.isDefault = "1".equals(q.get("stade"));
        if (a.isDefault) s.addresses.stream().filter(x -> x.userId == a.userId).forEach(x -> x.isDefault = x == a);
        return a;
    }

    private static Store.User user(Store s, Req q) {
        return userBy(s, q, "userid");
    }

    private static Store.User userBy(Store s, Req q, String key) {
        Store.User u = s.user(q.id(key));
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private static Store.Address address(Store s, Req q) {
        Store.Address a = s.address(q.id("addrid"));
        if (a == null) throw new Fail("地址不存在");
        return a;
    }
}
