// Part of the server stand-in (not the real backend): the paths of question banks, exams, materials, PDF and scanning.
package com.zalsaro.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class QuestionArea implements BackendServer.Area {
    private final BackendServer server;
    private final Map<String, Set<String>> followed = new HashMap<>(); // user id -> material ids

    QuestionArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) throws IOException {
        Set<String> mine = followed.computeIfAbsent(me == null ? "" : me.id, k -> new LinkedHashSet<>());
        switch (path) {
            case "question/chapter": {
                JsonObject o = server.fromFile(path, p);
                o.addProperty("is_attention", mine.contains(BackendServer.get(p, "material_id")));
                return o;
            }
            case "material/setAttention":
                if (me == null) return BackendServer.result(1, "请先登录");
                mine.add(BackendServer.get(p, "material_id"));
                return BackendServer.result(0, "已添加到我的资料");
            case "material/delAttention":
                if (me == null) return BackendServer.result(1, "请先登录");
                for (String id : BackendServer.get(p, "material_ids").split(",")) mine.remove(id.trim());
                return BackendServer.result(0, "已移除");
            default:
                return null;
        }
    }

}
