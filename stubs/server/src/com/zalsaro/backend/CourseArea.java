// Part of the server stand-in (not the real backend): the paths of courses, video, shop and downloads.
package com.zalsaro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class CourseArea implements BackendServer.Area {
    private final BackendServer server;
    /** user id -> video id -> 1 liked / -1 disliked. */
    private final Map<String, Map<String, Integer>> likes = new HashMap<>();
    /** user id -> the play progress records last synced. */
    final Map<String, String> playInfo = new HashMap<>();

    CourseArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) throws IOException {
        switch (path) {
            case "course/detail":
            case "course/video":
            case "video/detail": {
                JsonObject o = server.fromFile(path, p);
                markLikes(o, me);
                return withFullUrls(o);
            }
            case "video/like": {
                if (me == null) return BackendServer.result(1, "请先登录");
                String videoId = BackendServer.get(p, "video_id");
                int value = Integer.parseInt(BackendServer.get(p, "value"));
                Map<String, Integer> mine = likes.computeIfAbsent(me.id, k -> new HashMap<>());
                if (value == 0) mine.remove(videoId);
                else mine.put(videoId, value);
                return BackendServer.result(0, value > 0 ? "点赞成功" : value < 0 ? "已反馈" : "已取消");
            }
            case "video/syncInfo":
                if (me == null) return BackendServer.result(1, "请先登录");
                playInfo.put(me.id, BackendServer.get(p, "list"));
                return BackendServer.result(0, "");
            default:
                return null;
        }
    }

    /** Every video row of the answer shows the user's like or dislike and counts it. */
    private void markLikes(JsonElement e, BackendServer.User me) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) markLikes(item, me);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            Integer mine = me == null || !o.has("video_id") || !o.has("like_count") ? null
                    : likes.getOrDefault(me.id, new HashMap<>()).get(BackendServer.get(o, "video_id"));
            if (mine != null) {
                o.addProperty("has_like", mine);
                String count = mine > 0 ? "like_count" : "dislike_count";
                o.addProperty(count, o.get(count).getAsInt() + 1);
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) markLikes(child.getValue(), me);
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
