// Part of the server stand-in (not the real backend): the paths of courses, video, shop and downloads.
package com.zalsaro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class CourseArea implements BackendServer.Area {
    private static final Set<String> SHARED_IDS = new HashSet<>(Arrays.asList(
            "course_id", "goods_id", "meal_id", "video_id", "gbuying_id"));
    private final BackendServer server;
    /** user id -> video id -> 1 liked / -1 disliked. */
    private final Map<String, Map<String, Integer>> likes = new HashMap<>();
    private static final int MAX_SUBJECTS = 20;
    /** user id -> the subjects followed, in order. */
    private final Map<String, JsonArray> subjects = new HashMap<>();
    /** user id -> the goods ids in the cart. */
    private final Map<String, Set<String>> carts = new HashMap<>();
    /** "user:type:id" of what a share unlocked. */
    private final Set<String> unlocked = new HashSet<>();

    CourseArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) throws IOException {
        switch (path) {
            case "course/detail":
            case "course/video": {
                JsonObject o = server.fromFile(path, p);
                markLikes(o, me, "video_id");
                return withFullUrls(o);
            }
            case "video/detail": {
                JsonObject o = server.fromFile(path, p);
                markLikes(o, me, "uid");
                if (me != null && unlocked.contains(me.id + ":video:" + BackendServer.get(o, "uid"))) o.addProperty("can_play", 1);
                return withFullUrls(o);
            }
            case "share/shareInfo": {
                // a course, goods, meal, video or group buy; other shares belong to other areas
                if (!p.keySet().stream().anyMatch(SHARED_IDS::contains)) return null;
                JsonObject o = BackendServer.result(0, "");
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!SHARED_IDS.contains(e.getKey())) continue;
                    JsonObject shared = shared(e.getKey(), e.getValue());
                    if (shared == null) return BackendServer.result(1, "分享的内容不存在");
                    String content = "";
                    for (String field : new String[]{"description", "value1", "contain"}) {
                        if (content.isEmpty()) content = BackendServer.get(shared, field);
                    }
                    o.addProperty("title", BackendServer.get(shared, "name"));
                    o.addProperty("content", content);
                    o.addProperty("url", "share/page?" + e.getKey() + "=" + e.getValue());
                }
                return o;
            }
            case "share/report":
                if (me == null) return BackendServer.result(1, "请先登录");
                if (BackendServer.get(p, "unlock").equals("1")) {
                    unlocked.add(me.id + ":" + BackendServer.get(p, "type") + ":" + BackendServer.get(p, "id"));
                    return BackendServer.result(0, "分享成功，已解锁");
                }
                return BackendServer.result(0, "分享成功");
            case "video/like": {
                if (me == null) return BackendServer.result(1, "请先登录");
                String videoId = BackendServer.get(p, "video_id");
                int value = Integer.parseInt(BackendServer.get(p, "value"));
                Map<String, Integer> mine = likes.computeIfAbsent(me.id, k -> new HashMap<>());
                if (value == 0) mine.remove(videoId);
                else mine.put(videoId, value);
                JsonObject o = BackendServer.result(0, value > 0 ? "点赞成功" : value < 0 ? "已反馈" : "已取消");
                o.addProperty("has_like", value);
                return o;
            }
            case "cart/add": {
                if (me == null) return BackendServer.result(1, "请先登录");
                String id = BackendServer.get(p, "goods_id");
                if (item(server, id) == null) return BackendServer.result(1, "商品不存在");
                boolean added = carts.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(id);
                return BackendServer.result(0, added ? "已加入购物车" : "已在购物车中");
            }
            case "cart/list": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonArray list = new JsonArray();
                for (String id : carts.getOrDefault(me.id, new LinkedHashSet<>())) {
                    JsonObject goods = item(server, id), row = new JsonObject();
                    row.addProperty("uid", id);
                    row.addProperty("show_type", "word");
                    row.addProperty("title", BackendServer.get(goods, "name"));
                    row.addProperty("value", BackendServer.get(goods, "show_price"));
                    row.addProperty("content", BackendServer.get(goods, "value1"));
                    list.add(row);
                }
                JsonObject o = BackendServer.result(0, "");
                o.add("list", list);
                o.addProperty("last_data", true);
                return o;
            }
            case "subject/select": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = server.fromFile(path, new HashMap<>());
                String list = BackendServer.get(p, "list");
                if (list.isEmpty()) {
                    if (subjects.containsKey(me.id)) o.add("list", subjects.get(me.id));
                    return o;
                }
                JsonArray chosen = new JsonParser().parse(list).getAsJsonArray();
                if (chosen.size() > MAX_SUBJECTS) return BackendServer.result(1, "关注超过" + MAX_SUBJECTS + "个");
                subjects.put(me.id, chosen);
                return BackendServer.result(0, "保存成功");
            }
            case "gbuying/refund": {
                // the billing service leaves every group buy unpaid, so there is nothing to refund
                JsonObject group = server.fromFile("gbuying/detail", p);
                if (!group.has("gbuying") || !BackendServer.get(p, "gbuying_id").equals(BackendServer.get(group.getAsJsonObject("gbuying"), "uid"))) {
                    return BackendServer.result(1, "拼团不存在");
                }
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("title", "申请退款");
                o.addProperty("content", "<p>" + BackendServer.get(group.getAsJsonObject("goods"), "name") + " 拼团</p><p>该拼团尚未支付，无可退款金额</p>");
                return o;
            }
            case "video/syncInfo":
                if (me == null) return BackendServer.result(1, "请先登录");
                return BackendServer.result(0, "");
            default:
                return null;
        }
    }

    /** What a share names: a video, a group buy's goods, else the course, goods, meal or series; null when none. */
    private JsonObject shared(String key, String id) throws IOException {
        Map<String, String> query = Collections.singletonMap(key, id);
        if (key.equals("video_id")) {
            JsonObject video = server.fromFile("video/detail", query);
            return id.equals(BackendServer.get(video, "uid")) ? video : null;
        }
        if (!key.equals("gbuying_id")) return item(server, id);
        JsonObject group = server.fromFile("gbuying/detail", query);
        if (group.has("gbuying") && id.equals(BackendServer.get(group.getAsJsonObject("gbuying"), "uid"))) return group.getAsJsonObject("goods");
        JsonArray mine = server.fromFile("gbuying/mine", query).getAsJsonArray("list");
        return mine.size() > 0 ? mine.get(0).getAsJsonObject() : null;
    }

    /** The course, goods, meal or series whose uid is id, from its detail file; null when none. */
    static JsonObject item(BackendServer server, String id) throws IOException {
        for (String kind : new String[]{"goods", "course", "meal", "series"}) {
            Map<String, String> query = new HashMap<>();
            query.put(kind + "_id", id);
            JsonObject o = server.fromFile(kind + "/detail", query);
            if (id.equals(BackendServer.get(o, "uid"))) return o;
        }
        return null;
    }

    /** Every video row of the answer shows the user's like or dislike and counts it. */
    private void markLikes(JsonElement e, BackendServer.User me, String idKey) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) markLikes(item, me, idKey);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            Integer mine = me == null || !o.has(idKey) || !o.has("like_count") ? null
                    : likes.getOrDefault(me.id, new HashMap<>()).get(BackendServer.get(o, idKey));
            if (mine != null) {
                o.addProperty("has_like", mine);
                String count = mine > 0 ? "like_count" : "dislike_count";
                o.addProperty(count, o.get(count).getAsInt() + 1);
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) markLikes(child.getValue(), me, idKey);
        }
    }

    /** The data files name their media as files/...; the app gets them as full addresses of this server. */
    private JsonObject withFullUrls(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("files/")) {
                o.addProperty(e.getKey(), server.getBaseUrl() + v.getAsString());
            } else if (v.isJsonObject()) {
                withFullUrls(v.getAsJsonObject());
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) if (item.isJsonObject()) withFullUrls(item.getAsJsonObject());
            }
        }
        return o;
    }
}
