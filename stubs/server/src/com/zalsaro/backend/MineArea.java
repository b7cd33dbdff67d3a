// Part of the server stand-in (not the real backend): the paths of the mine tab, account, wallet and distribution.
package com.zalsaro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MineArea implements BackendServer.Area {
    private static final double START_EARNINGS = 88.5;
    private static final double START_WALLET = 30;

    private final BackendServer server;
    private final Map<String, String> payPasswords = new HashMap<>();     // user id -> payment password
    private final Map<String, Double> wallet = new HashMap<>();           // user id -> withdrawable wallet balance
    private final Map<String, Double> earnings = new HashMap<>();         // user id -> withdrawable distribution earnings
    private final Map<String, Double> withdrawn = new HashMap<>();        // user id -> distribution earnings withdrawn
    private final Map<String, List<JsonObject>> draws = new HashMap<>(); // user id -> withdrawal rows, newest first
    private final Map<String, String[]> alipay = new HashMap<>();         // user id -> {real name, Alipay account}
    private final Map<String, List<String>> signDays = new HashMap<>(); // user id -> days signed in, newest first
    private final Map<String, String> collegeMajors = new HashMap<>();    // user id -> "school · major"
    private final Map<String, String> orders = new HashMap<>();           // order id -> what it pays for and its price (the billing service leaves each unpaid)
    private final Map<String, List<JsonObject>> bills = new HashMap<>(); // user id -> wallet bill rows, newest first
    private final Map<String, List<JsonObject>> bought = new HashMap<>(); // user id -> order rows of what the user bought, newest first

    MineArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) throws IOException {
        switch (path) {
            case "user/updateInfo":
                // the profile's school and major are kept here; the nickname and the answer are BackendServer's
                if (me != null && !BackendServer.get(p, "school").isEmpty()) {
                    collegeMajors.put(me.id, BackendServer.get(p, "school") + " · " + BackendServer.get(p, "major"));
                }
                return null;
            case "user/activity": {
                // the header, the message dot, the staff tiles and the counts follow what the user did here
                JsonObject o = server.fromFile(path, p);
                if (me != null && collegeMajors.containsKey(me.id)) {
                    o.getAsJsonObject("header_info").addProperty("college_major", collegeMajors.get(me.id));
                } else {
                    o.remove("header_info");
                }
                o.addProperty("has_message", server.forum.hasUnread(me));
                o.addProperty("is_teacher", server.forum.isStaff(me));
                JsonObject counts = o.getAsJsonObject("head_count");
                counts.addProperty("topic_count", String.valueOf(server.forum.myTopics("topic", me).size()));
                counts.addProperty("reply_count", String.valueOf(server.forum.myTopics("reply", me).size()));
                counts.addProperty("collect_count", String.valueOf(server.forum.myTopics("collect", me).size()));
                counts.addProperty("coupon_count", String.valueOf(server.fromFile("coupon/mycoupon", new HashMap<>()).getAsJsonArray("list").size()));
                return o;
            }
            case "account/account": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, p);
                o.getAsJsonObject("data").getAsJsonObject("set_pwd").addProperty("set_pwd", payPasswords.containsKey(me.id));
                JsonObject data = o.getAsJsonObject("data");
                double valid = wallet.getOrDefault(me.id, START_WALLET);
                data.getAsJsonObject("valid_balance").addProperty("value", "￥" + money(valid));
                data.getAsJsonObject("total_balance").addProperty("value", "￥" + money(amount(data, "balance") + amount(data, "checkin_balance") + valid));
                return o;
            }
            case "account/detail": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, p);
                return BackendServer.get(p, "last_id").isEmpty() ? BackendServer.ahead(bills.getOrDefault(me.id, new ArrayList<>()), o) : o;
            }
            case "account/withdraw": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("valid_balance", money(wallet.getOrDefault(me.id, START_WALLET)));
                return o;
            }
            case "account/withdrawPost": {
                if (me == null) return BackendServer.result(1, "请先登录");
                if (!BackendServer.get(p, "pay_pwd").equals(payPasswords.get(me.id))) return BackendServer.result(1, "支付密码错误");
                double left = wallet.getOrDefault(me.id, START_WALLET), value;
                try {
                    value = Double.parseDouble(BackendServer.get(p, "value"));
                } catch (NumberFormatException e) {
                    return BackendServer.result(1, "请输入正确的提现金额");
                }
                if (value <= 0 || value > left) return BackendServer.result(1, "超过可提现余额");
                wallet.put(me.id, left - value);
                bill(me.id, "提现", "-￥" + money(value), "可提现余额");
                return BackendServer.result(0, "提现申请已提交");
            }
            case "ordersnew/create": {
                if (me == null) return BackendServer.result(1, "请先登录");
                String amount = BackendServer.get(p, "amount");
                if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) return BackendServer.result(1, "请输入正确的金额");
                String id = String.valueOf(orders.size() + 1);
                orders.put(id, "充值 ￥" + amount);
                bill(me.id, "账户充值（未支付）", "+￥" + money(Double.parseDouble(amount)), "充值余额");
                JsonObject o = BackendServer.result(0, "订单已创建");
                o.addProperty("action", "web");
                o.addProperty("action_url", "orders/pay?order_id=" + id);
                return o;
            }
            case "orders/pay": {
                // buying a course or goods (goods_id) or a meal or series (meal_id) creates its order first
                String id = BackendServer.get(p, "order_id"), goodsId = BackendServer.get(p, p.containsKey("goods_id") ? "goods_id" : "meal_id");
                if (id.isEmpty() && !goodsId.isEmpty()) {
                    if (me == null) return BackendServer.result(1, "请先登录");
                    JsonObject goods = CourseArea.item(server, goodsId);
                    if (goods == null) return BackendServer.result(1, "商品不存在");
                    id = String.valueOf(orders.size() + 1);
                    String price = BackendServer.get(goods, BackendServer.get(p, "gbuying").equals("1") ? "gbuying_price" : "show_price");
                    orders.put(id, BackendServer.get(goods, "name") + " " + price);
                    JsonObject row = new JsonObject();
                    row.addProperty("show_type", "order_list");
                    row.addProperty("uid", "n" + id);
                    row.addProperty("name", BackendServer.get(goods, "name"));
                    row.addProperty("money", price);
                    row.addProperty("pay_status", "<font color=\"#ff6e58\">待付款</font>");
                    row.addProperty("action", "web");
                    row.addProperty("action_url", "orders/pay?order_id=" + id);
                    bought.computeIfAbsent(me.id, k -> new ArrayList<>()).add(0, row);
                }
                String item = orders.get(id);
                if (item == null) return BackendServer.result(1, "订单不存在");
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("title", "订单支付");
                o.addProperty("content", "<p>" + item + "</p><p>支付状态：未支付</p>");
                return o;
            }
            case "orders/list": {
                JsonObject o = server.fromFile(path, p);
                return me != null && BackendServer.get(p, "last_id").isEmpty() ? BackendServer.ahead(bought.getOrDefault(me.id, new ArrayList<>()), o) : o;
            }
            case "account/paypwd": {
                BackendServer.User user = server.users.get(BackendServer.get(p, "phone"));
                if (user == null || !server.smsOk(user.phone, BackendServer.get(p, "code"))) return BackendServer.result(1, "验证码错误");
                String password = BackendServer.get(p, "password");
                if (password.length() < 6 || !password.equals(BackendServer.get(p, "repassword"))) return BackendServer.result(1, "两次密码设置不相同");
                payPasswords.put(user.id, password);
                return BackendServer.result(0, "设置成功");
            }
            case "user/updatePwd":
                if (me == null) return BackendServer.result(1, "请先登录");
                if (BackendServer.get(p, "type").equals("1")) {
                    if (!server.smsOk(me.phone, BackendServer.get(p, "code"))) return BackendServer.result(1, "验证码错误");
                    me.password = BackendServer.get(p, "password");
                } else {
                    if (!BackendServer.get(p, "old_pwd").equals(me.password)) return BackendServer.result(1, "旧密码错误");
                    me.password = BackendServer.get(p, "new_pwd");
                }
                return BackendServer.result(0, "密码修改成功");
            case "distribute/myDistribute": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, p);
                o.getAsJsonArray("top_list").get(1).getAsJsonObject().addProperty("value", money(earnings.getOrDefault(me.id, START_EARNINGS)));
                o.getAsJsonArray("middle_list").get(1).getAsJsonObject().addProperty("value", money(withdrawn.getOrDefault(me.id, 0.0)));
                return o;
            }
            case "distribute/records": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, p);
                return BackendServer.get(p, "type").matches("draw|") && BackendServer.get(p, "last_id").isEmpty() ? BackendServer.ahead(draws.getOrDefault(me.id, new ArrayList<>()), o) : o;
            }
            case "distribute/invite": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, p);
                o.addProperty("inviter_id", me.id);
                return o;
            }
            case "share/shareInfo": {
                // an invite names its inviter; other shares belong to other areas
                if (BackendServer.get(p, "inviter_id").isEmpty()) return null;
                for (BackendServer.User inviter : server.users.values()) {
                    if (!inviter.id.equals(BackendServer.get(p, "inviter_id"))) continue;
                    String name = inviter.nickName.isEmpty() ? inviter.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : inviter.nickName;
                    JsonObject o = server.fromFile(path, p);
                    o.addProperty("title", name + "邀请你一起学习");
                    o.addProperty("url", server.getBaseUrl() + "distribute/invite?inviter_id=" + inviter.id);
                    return o;
                }
                return BackendServer.result(1, "邀请人不存在");
            }
            case "distribute/withdraw": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, p);
                o.addProperty("value", earnings.getOrDefault(me.id, START_EARNINGS));
                String[] account = alipay.get(me.id);
                o.addProperty("can_edit", account == null);
                if (account != null) {
                    o.addProperty("real_name", account[0]);
                    o.addProperty("ali_account", account[1]);
                }
                return o;
            }
            case "distribute/withdrawPost": {
                if (me == null) return BackendServer.result(1, "请先登录");
                double left = earnings.getOrDefault(me.id, START_EARNINGS);
                double value;
                try {
                    value = Double.parseDouble(BackendServer.get(p, "value"));
                } catch (NumberFormatException e) {
                    return BackendServer.result(1, "请输入正确的提现金额");
                }
                if (value <= 0 || value > left) return BackendServer.result(1, "提现金额超过可提现金额");
                if (BackendServer.get(p, "real_name").isEmpty() || BackendServer.get(p, "ali_account").isEmpty()) return BackendServer.result(1, "请输入支付宝账号");
                earnings.put(me.id, left - value);
                withdrawn.put(me.id, withdrawn.getOrDefault(me.id, 0.0) + value);
                JsonObject row = new JsonObject();
                row.addProperty("show_type", "draw_value_state");
                row.addProperty("type", "draw");
                row.addProperty("uid", "d" + me.id + "_" + draws.getOrDefault(me.id, new ArrayList<>()).size());
                row.addProperty("value", "-" + money(value));
                row.addProperty("title", "审核中");
                row.addProperty("edit_time", LocalDate.now().toString());
                draws.computeIfAbsent(me.id, k -> new ArrayList<>()).add(0, row);
                alipay.put(me.id, new String[]{BackendServer.get(p, "real_name"), BackendServer.get(p, "ali_account")});
                JsonObject o = BackendServer.result(0, "提现申请已提交");
                JsonObject pop = new JsonObject();
                pop.addProperty("content", "提现申请已提交，预计1-3个工作日到账");
                pop.addProperty("btn_text", "我知道了");
                o.add("pop", pop);
                return o;
            }
            case "config/version": {
                JsonObject o = server.fromFile(path, p);
                boolean hasNew = newer(BackendServer.get(o, "version_name"), BackendServer.get(p, "version_name"));
                o.addProperty("has_new", hasNew);
                if (!hasNew) o.addProperty("msg", "已是最新版本");
                return o;
            }
            case "user/sign": {
                if (me == null) return BackendServer.result(1, "请先登录");
                String today = LocalDate.now().toString();
                List<String> days = signDays.computeIfAbsent(me.id, k -> new ArrayList<>());
                if (days.contains(today)) return BackendServer.result(1, "今天已经签过到了");
                days.add(0, today);
                return BackendServer.result(0, "签到成功，积分+5");
            }
            case "user/signCalendar": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = BackendServer.result(0, "");
                JsonArray list = new JsonArray();
                for (String day : signDays.getOrDefault(me.id, new ArrayList<>())) {
                    JsonObject row = new JsonObject();
                    row.addProperty("show_type", "word");
                    row.addProperty("uid", day);
                    row.addProperty("title", day);
                    row.addProperty("value", "已签到");
                    list.add(row);
                }
                o.add("list", list);
                o.addProperty("last_data", true);
                return o;
            }
            case "article/guide": {
                // the help centre's "type" names the guide, not a row field (its rows' type is their label)
                Map<String, String> q = new HashMap<>(p);
                q.remove("type");
                return server.fromFile(path, q);
            }
            default:
                return null;
        }
    }

    /** Whether version a (dotted numbers) is later than b; an empty b is the earliest. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) return u > v;
        }
        return false;
    }

    /** Puts a row on top of the user's bill details. */
    private void bill(String userId, String name, String status, String balance) {
        List<JsonObject> rows = bills.computeIfAbsent(userId, k -> new ArrayList<>());
        JsonObject row = new JsonObject();
        row.addProperty("show_type", "record_item");
        row.addProperty("uid", "u" + userId + "_" + rows.size());
        row.addProperty("name", name);
        row.addProperty("status", status);
        row.addProperty("browse_number", balance);
        row.addProperty("edit_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd HH:mm")));
        rows.add(0, row);
    }

    /** The amount of a "￥..." balance of account/account's data. */
    private static double amount(JsonObject data, String key) {
        return Double.parseDouble(BackendServer.get(data.getAsJsonObject(key), "value").substring(1));
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }
}
