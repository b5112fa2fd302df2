/*
 * Part of the server stand-in (see StandIn): the VIP and payment server. It keeps each account's
 * VIP (high-speed and exclusive line ends, in server seconds), the devices it has seen, the goods
 * and pay channels (the set -Dstandin.paychannels names), an H5 order's pay page, the coupons it
 * hands out per account and the orders it creates (all unpaid: only the payment services could
 * mark them paid, and they are stand-ins that never pay; a paid order made logged out is the
 * device's pre-VIP until an account logs in there); seeded from stubs/server/data/vip/vip.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VipEndpoints {
    static JsonObject data;
    /** Per phone: {vipEnd, exEnd} in server seconds, 0 for never. */
    public static final Map<String, long[]> vip = new ConcurrentHashMap<>();
    /** The orders by trade number: the goods, price, coupon and whether paid. */
    public static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The coupons handed out, per account (rid(req), "0" logged out). */
    static final Map<String, JsonArray> coupons = new ConcurrentHashMap<>();
    static final Set<String> devices = ConcurrentHashMap.newKeySet();
    private static int nextOrder = 1;

    private VipEndpoints() {
    }

    static void register(StandIn s) {
        load();
        s.on("/apiservice/boost/difflogin", VipEndpoints::diffLogin);
        s.on("/boost/getprevip", VipEndpoints::preVip);
        s.on("/boost/deviceuserinfo", VipEndpoints::deviceCheck);
        s.on("/boost/getinfo/getgoods", req -> result(data.get("goods")));
        s.on("/boost/getinfo/ip-reinforce", req -> result(data.get("ipGoods")));
        s.on("/apiservice/boost/pay/config/forgoods", VipEndpoints::payChannels);
        s.on("/apiservice/boost/pay/apptosdk/createorder", req -> createOrder(req, "sdk"));
        s.on("/apiservice/boost/pay/apptoh5/createorder", req -> createOrder(req, "h5"));
        s.on("/apiservice/boost/pay/apptowxprogram/createorder", req -> createOrder(req, "applet"));
        s.on("/apiservice/boost/pay/getpayinfo", VipEndpoints::payInfo);
        s.on("h5.app.example/pay", VipEndpoints::h5Page);
        s.on("/boost/alipay/create", req -> olderOrder(req, true));
        s.on("/boost/wechat/create", req -> olderOrder(req, false));
        s.on("/jiujiu/acc/coupon/activity", VipEndpoints::receiveCoupons);
        s.on("/jiujiu/user/coupon/list", req -> result(couponList(coupons(req), "usableNum", coupons(req).size())));
    }

    static synchronized void load() {
        try {
            data = JsonParser.parseString(StandIn.readData("vip/vip.json")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("vip data", e);
        }
        long now = now();
        vip.clear();
        orders.clear();
        devices.clear();
        coupons.clear();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("users").entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            vip.put(e.getKey(), new long[]{end(now, u.get("highSpeedDays").getAsInt()), end(now, u.get("exclusiveDays").getAsInt())});
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long end(long now, int days) {
        return days == 0 ? 0 : now + days * 86400L;
    }

    static StandIn.Reply result(JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "");
        o.add("data", value);
        return StandIn.Reply.json(o.toString());
    }

    /** boost/difflogin: the account's VIP as the server sees it now (flag 1: this account exists). */
    static StandIn.Reply diffLogin(StandIn.Req req) throws Exception {
        JsonObject r = Crypto.requestJson(req).getAsJsonObject();
        String phone = r.get("userName").getAsString();
        // logging in on the device activates its pre-VIP: the days bought there logged out
        if (AccountEndpoints.accounts.containsKey(phone)) {
            for (JsonObject order : preVipOrders(r.has("deviceId") ? r.get("deviceId").getAsString() : "")) {
                order.addProperty("rid", AccountEndpoints.accounts.get(phone).get("rid").getAsString());
                grant(phone, goods(order.get("goods_id").getAsString()));
            }
        }
        long now = now();
        long[] v = vip.getOrDefault(phone, new long[]{0, 0});
        JsonObject o = new JsonObject();
        o.addProperty("flag", AccountEndpoints.accounts.containsKey(phone) ? 1 : 2);
        o.addProperty("current", now);
        o.addProperty("is_vip", v[0] > now ? 1 : 0);
        o.addProperty("exclusiveProxy", v[1] > now ? 1 : 0);
        o.addProperty("VEndTime", v[0]);
        o.addProperty("exEndtime", v[1]);
        JsonObject u = data.getAsJsonObject("users").getAsJsonObject(phone);
        o.addProperty("hasGiveVip", u == null ? 0 : u.get("hasGiveVip").getAsInt());
        return StandIn.Reply.json(o.toString());
    }

    /** boost/deviceuserinfo: a device is new the first time the server sees it (its id, else its address). */
    static StandIn.Reply deviceCheck(StandIn.Req req) {
        String device = !device(req).isEmpty() ? device(req)
                : req.header("X-Forwarded-For") != null ? req.header("X-Forwarded-For") : "this-device";
        JsonObject o = new JsonObject();
        o.addProperty("is_new", devices.add(device) ? 1 : 0);
        o.addProperty("lastActiveDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        return result(o);
    }

    /** The pay channels of the set that -Dstandin.paychannels names (the server's pay configuration), "sdk" unless given. */
    static StandIn.Reply payChannels(StandIn.Req req) {
        String set = System.getProperty("standin.paychannels", "");
        JsonObject o = new JsonObject();
        o.add("list", data.getAsJsonObject("payChannels").get(set.isEmpty() ? "sdk" : set));
        return result(o);
    }

    /** The H5 pay page that an H5 order's toUrl names (vip/h5pay.html): the order's goods, price and state. */
    static synchronized StandIn.Reply h5Page(StandIn.Req req) throws Exception {
        JsonObject order = orders.get(req.param("out_trade_no"));
        if (order == null) {
            return StandIn.Reply.status(404);
        }
        JsonObject g = goods(order.get("goods_id").getAsString());
        String page = StandIn.readData("vip/h5pay.html")
                .replace("{goods}", (g.has("title") ? g.get("title") : g.get("name")).getAsString())
                .replace("{price}", order.get("price").getAsString())
                .replace("{state}", order.get("paid").getAsInt() == 1 ? "已支付" : "待支付");
        return new StandIn.Reply(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static JsonObject goods(String id) {
        JsonObject g = data.getAsJsonObject("goods");
        for (String list : new String[]{"vip", "exclusiveProxy"}) {
            for (JsonElement e : g.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        for (JsonElement e : data.getAsJsonObject("ipGoods").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The create-order endpoints: an unpaid order for the goods (less the coupon's reduction when
     * its full amount is reached), answered with the channel's charge, its order data encoded as
     * the app decodes it (XOR with the app's empty key, in Base64).
     */
    static synchronized StandIn.Reply createOrder(StandIn.Req req, String kind) throws Exception {
        JsonObject r = Crypto.requestJson(req).getAsJsonObject();
        JsonObject g = goods(r.get("goods_id").getAsString());
        JsonObject reply = new JsonObject();
        if (g == null) {
            reply.addProperty("code", 2);
            reply.addProperty("msg", "商品不存在");
            return StandIn.Reply.json(reply.toString());
        }
        double price = g.get("price").getAsDouble();
        JsonObject order = new JsonObject();
        if (r.has("coupon_id") && !r.get("coupon_id").isJsonNull()) {
            for (JsonElement e : coupons(req)) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsInt() == r.get("coupon_id").getAsInt() && c.get("status").getAsInt() == 1
                        && price >= c.get("fullMoney").getAsDouble()) {
                    price -= c.get("reduceMoney").getAsDouble();
                    order.addProperty("coupon_id", c.get("id").getAsInt());
                }
            }
        }
        String tradeNo = "ZM" + now() + String.format("%04d", nextOrder++);
        order.addProperty("goods_id", g.get("id").getAsString());
        order.addProperty("rid", rid(req));
        order.addProperty("device", device(req));
        order.addProperty("price", price);
        order.addProperty("paid", 0);
        orders.put(tradeNo, order);
        JsonObject charge = new JsonObject();
        charge.addProperty("outTradeNo", tradeNo);
        charge.addProperty("actualPrice", price);
        if (kind.equals("h5")) {
            charge.addProperty("toUrl", "https://h5.app.example/pay?out_trade_no=" + tradeNo);
        } else if (kind.equals("applet")) {
            charge.addProperty("toWxAppId", "wx-standin");
            charge.addProperty("toWxGhId", "gh_standin");
            charge.addProperty("toWxPath", "pages/pay?out_trade_no=" + tradeNo);
        } else if (r.get("pay_type").getAsInt() == 2) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx-standin");
            wx.addProperty("partnerid", "standin");
            wx.addProperty("prepayid", "wx" + tradeNo);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            wx.addProperty("timestamp", String.valueOf(now()));
            wx.addProperty("sign", "");
            charge.addProperty("appPayRequest", wx.toString());
        } else {
            charge.addProperty("appPayRequest", "out_trade_no=" + tradeNo + "&total_amount=" + price);
        }
        reply.addProperty("code", 1);
        reply.addProperty("msg", "");
        reply.addProperty("data", Crypto.encryptReply(charge.toString(), ""));
        return StandIn.Reply.json(reply.toString());
    }

    /**
     * The older purchase page's orders (boost/alipay/create, boost/wechat/create): an unpaid order
     * for the goods, answered with Alipay's order string (that reply encrypted with the second
     * reply key) or, for WeChat, plainly.
     */
    static synchronized StandIn.Reply olderOrder(StandIn.Req req, boolean alipay) throws Exception {
        JsonObject r = Crypto.requestJson(req).getAsJsonObject();
        JsonObject g = goods(r.get("goodsid").getAsString());
        JsonObject reply = new JsonObject();
        if (g == null) {
            reply.addProperty("code", 2);
            reply.addProperty("msg", "商品不存在");
        } else {
            double price = g.get("price").getAsDouble() * r.get("num").getAsInt();
            String tradeNo = "ZM" + now() + String.format("%04d", nextOrder++);
            JsonObject order = new JsonObject();
            order.addProperty("goods_id", g.get("id").getAsString());
            order.addProperty("price", price);
            order.addProperty("paid", 0);
            orders.put(tradeNo, order);
            JsonObject d = new JsonObject();
            d.addProperty("order", "out_trade_no=" + tradeNo + "&total_amount=" + price);
            d.addProperty("out_trade_no", tradeNo);
            reply.addProperty("code", 1);
            reply.add("data", d);
        }
        return alipay ? Crypto.reply(reply.toString(), Crypto.REPLY_KEY2) : StandIn.Reply.json(reply.toString());
    }

    /** boost/pay/getpayinfo: the order's state by trade number. */
    static synchronized StandIn.Reply payInfo(StandIn.Req req) {
        JsonObject order = orders.get(req.param("out_trade_no"));
        if (order == null) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 2);
            o.addProperty("msg", "订单不存在");
            return StandIn.Reply.json(o.toString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("paysuccess", order.get("paid").getAsInt());
        o.addProperty("paymoney", order.get("price").getAsDouble());
        return result(o);
    }

    /**
     * Marks an order paid, as the payment service's notice would: its coupon is used, and the
     * account that ordered gets the goods' days (an order made logged out stays the device's
     * pre-VIP until an account logs in there). Nothing in the app or the stand-ins calls it.
     */
    public static synchronized void markPaid(String tradeNo) {
        JsonObject order = orders.get(tradeNo);
        order.addProperty("paid", 1);
        for (JsonElement c : coupons.getOrDefault(order.get("rid").getAsString(), new JsonArray())) {
            if (order.has("coupon_id") && c.getAsJsonObject().get("id").getAsInt() == order.get("coupon_id").getAsInt()) {
                c.getAsJsonObject().addProperty("status", 2);
            }
        }
        JsonObject account = AccountEndpoints.byRid(order.get("rid").getAsString());
        if (account != null) {
            grant(account.get("phone").getAsString(), goods(order.get("goods_id").getAsString()));
        }
    }

    /** Extends the account's high-speed or exclusive line by the goods' days. */
    static void grant(String phone, JsonObject g) {
        long now = now();
        long[] v = vip.computeIfAbsent(phone, p -> new long[]{0, 0});
        String[] days = {"vipDays", "exclusiveDays"};
        for (int i = 0; i < 2; i++) {
            if (g.has(days[i])) {
                v[i] = Math.max(v[i], now) + g.get(days[i]).getAsInt() * 86400L;
            }
        }
    }

    /** The device's paid orders made logged out, not yet taken by an account. */
    static synchronized java.util.List<JsonObject> preVipOrders(String device) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.get("paid").getAsInt() == 1 && order.get("rid").getAsString().equals("0")
                    && device.equals(order.has("device") ? order.get("device").getAsString() : "")) {
                list.add(order);
            }
        }
        return list;
    }

    /** boost/getprevip: the days of the device's pre-VIP (bought logged out, not yet activated). */
    static StandIn.Reply preVip(StandIn.Req req) {
        int days = 0;
        for (JsonObject order : preVipOrders(device(req))) {
            JsonObject g = goods(order.get("goods_id").getAsString());
            days += g.has("vipDays") ? g.get("vipDays").getAsInt() : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("vipDays", days);
        o.addProperty("hasGiveVip", 0);
        return result(o);
    }

    /** jiujiu/acc/coupon/activity: hands out the coupons of the activity once (code 1), then code 4. */
    static synchronized StandIn.Reply receiveCoupons(StandIn.Req req) {
        JsonArray coupons = coupons(req);
        boolean first = coupons.size() == 0;
        if (first) {
            long now = now();
            int id = 1;
            for (JsonElement e : data.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("id", id++);
                c.addProperty("status", 1);
                c.addProperty("startTime", now);
                c.addProperty("endTime", now + c.get("validDays").getAsInt() * 86400L);
                coupons.add(c);
            }
        }
        JsonObject o = couponList(coupons, "isShow", coupons.size() > 0 ? 1 : 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", first ? 1 : 4);
        reply.add("data", o);
        return StandIn.Reply.json(reply.toString());
    }

    static JsonObject couponList(JsonArray coupons, String countName, int count) {
        JsonObject o = new JsonObject();
        o.add("list", coupons.deepCopy());
        o.addProperty(countName, count);
        return o;
    }

    /** The account's coupons: by the rid in the app's device-user header (Base64 of its JSON). */
    static JsonArray coupons(StandIn.Req req) {
        return coupons.computeIfAbsent(rid(req), r -> new JsonArray());
    }

    /** The account (the user id, which the app sends under the header's blank key) or "0". */
    static String rid(StandIn.Req req) {
        String id = header(req, "");
        return id.isEmpty() ? "0" : id;
    }

    static String device(StandIn.Req req) {
        return header(req, "deviceId");
    }

    /** A field of the app's device-user header (Base64 of its common params' JSON); "" when absent. */
    static String header(StandIn.Req req, String key) {
        String header = req.header("Device-user"); // the JDK server's spelling of device-user
        try {
            JsonObject params = JsonParser.parseString(new String(java.util.Base64.getDecoder().decode(header.trim()),
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
        } catch (RuntimeException e) {
            return ""; // no header, or an unreadable one
        }
    }
}
