// Part of the server stand-in (not the real backend): the paths of question banks, exams, materials, PDF and scanning.
package com.zalsaro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class QuestionArea implements BackendServer.Area {
    private final BackendServer server;
    private final Map<String, Set<String>> followed = new HashMap<>(); // user id -> material ids
    private final Map<String, JsonObject> submitted = new HashMap<>(); // user id + appraise id -> uid -> answer
    private final Set<String> marked = new HashSet<>();      // user id + appraise id + question uid
    private final Map<String, Map<String, String>> answers = new HashMap<>(); // user id -> question id -> answer
    private final Set<String> droppedSections = new HashSet<>(); // user id + marked section uid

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
            case "material/delete":
                if (me == null) return BackendServer.result(1, "请先登录");
                for (String id : BackendServer.get(p, "material_ids").split(",")) mine.remove(id.trim());
                return BackendServer.result(0, "已移除");
            case "material/new_tab":
            case "home/index":
                return myMaterials(server.fromFile(path, p), mine);
            case "material/new_list":
                return attention(server.fromFile(path, p), mine);
            case "material/filterResult":
                // the rows of the filtered list after last_id
                return BackendServer.get(p, "last_id").isEmpty() ? null : attention(server.fromFile("material/new_list", p), mine);
            case "material/manage":
                return manage(p, me, mine);
            case "material/mine":
                return mine(mine);
            case "material/sort": {
                if (me == null) return BackendServer.result(1, "请先登录");
                Set<String> ordered = new LinkedHashSet<>();
                for (JsonElement e : new JsonParser().parse(BackendServer.get(p, "list")).getAsJsonArray()) {
                    String id = BackendServer.get(e.getAsJsonObject(), "material_id");
                    if (mine.contains(id)) ordered.add(id);
                }
                ordered.addAll(mine);
                mine.clear();
                mine.addAll(ordered);
                return BackendServer.result(0, "排序已保存");
            }
            case "qrcode/scan": {
                // a code printed on a material: its rows carry the qrcode or the barcode
                JsonObject o = server.fromFile(path, p);
                if (o.getAsJsonArray("list").size() == 0) return BackendServer.result(1, "未找到该资料");
                JsonObject row = o.getAsJsonArray("list").get(0).getAsJsonObject();
                JsonObject found = BackendServer.result(0, "");
                found.add("action", row.get("action"));
                found.add("action_url", row.get("action_url"));
                return found;
            }
            case "appraise/paper":
                return paper(path, p, me == null ? "" : me.id);
            case "appraise/mark": {
                if (me == null) return BackendServer.result(1, "请先登录");
                String key = me.id + "/" + BackendServer.get(p, "appraise_id") + "/" + BackendServer.get(p, "refer_id");
                if (BackendServer.get(p, "is_mark").equals("1")) marked.add(key);
                else marked.remove(key);
                return BackendServer.result(0, marked.contains(key) ? "已标记" : "已取消标记");
            }
            case "question/saveAnswer":
                if (me == null) return BackendServer.result(1, "请先登录");
                answers.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(BackendServer.get(p, "question_id"), BackendServer.get(p, "answer"));
                return BackendServer.result(0, "");
            case "question/answerRecords": {
                if (me == null) return BackendServer.result(1, "请先登录");
                JsonObject o = BackendServer.result(0, "");
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> a : answers.getOrDefault(me.id, new HashMap<>()).entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("question_id", a.getKey());
                    row.addProperty("answer", a.getValue());
                    list.add(row);
                }
                o.add("list", list);
                return o;
            }
            case "question/markSec":
                return without(server.fromFile(path, p), droppedSections, (me == null ? "" : me.id) + "/");
            case "question/markMat": {
                // each material counts the questions of its marked sections the user kept; one with none is left out
                JsonObject o = server.fromFile(path, p);
                if (!o.has("list")) return o;
                Iterator<JsonElement> rows = o.getAsJsonArray("list").iterator();
                while (rows.hasNext()) {
                    JsonObject row = rows.next().getAsJsonObject();
                    Map<String, String> of = new HashMap<>();
                    of.put("material_id", BackendServer.get(row, "material_id"));
                    of.put("type", BackendServer.get(row, "type"));
                    int count = 0;
                    for (JsonElement e : without(server.fromFile("question/markSec", of), droppedSections, (me == null ? "" : me.id) + "/").getAsJsonArray("list")) {
                        count += e.getAsJsonObject().get("question_count").getAsInt();
                    }
                    if (count == 0) rows.remove();
                    else row.addProperty("question_count", count);
                }
                return o;
            }
            case "question/deleteMarkSec":
                if (me == null) return BackendServer.result(1, "请先登录");
                for (String id : BackendServer.get(p, "ids").split(",")) droppedSections.add(me.id + "/" + id.trim());
                return BackendServer.result(0, "已删除");
            case "appraise/submitAnswer":
                return submit(p, me);
            case "appraise/myAppraise":
                return myExams(server.fromFile(path, p), me == null ? "" : me.id);
            case "correct/result": {
                // the corrections on file; the user's own result alone once submitted (uid mine, as its my-exams row asks)
                JsonObject o = server.fromFile(path, p);
                JsonObject answers = submitted.get((me == null ? "" : me.id) + "/" + BackendServer.get(p, "appraise_id"));
                if (answers == null || !o.has("list") || !BackendServer.get(p, "uid").equals("mine")) return o;
                JsonObject result = answers.getAsJsonObject("correct_result"), row = new JsonObject();
                row.addProperty("show_type", "correct_score");
                row.addProperty("uid", "mine");
                row.addProperty("image", "");
                row.addProperty("suggest", result.get("correct_status").getAsInt() == 1 ? "选择题已批改，解答题待老师批改" : "已批改");
                row.addProperty("score", result.get("score").getAsString());
                return BackendServer.ahead(Collections.singletonList(row), o);
            }
            case "share/shareInfo":
                return BackendServer.get(p, "type").equals("question") ? shareQuestion(p) : null;
            default:
                return null;
        }
    }


    /** The paper with the user's marks, and once submitted the user's answers and the result. */
    private JsonObject paper(String path, Map<String, String> p, String userId) throws IOException {
        JsonObject o = server.fromFile(path, p);
        String paperKey = userId + "/" + BackendServer.get(o, "appraise_id");
        JsonObject answers = submitted.get(paperKey);
        if (!o.has("list")) return o;
        for (JsonElement node : o.getAsJsonArray("list")) {
            for (JsonElement e : node.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject q = e.getAsJsonObject();
                String uid = BackendServer.get(q, "uid");
                q.addProperty("is_marked", marked.contains(paperKey + "/" + uid));
                if (answers != null && answers.has(uid)) q.addProperty("my_answer", BackendServer.get(answers, uid));
            }
        }
        if (answers != null) o.add("correct_result", answers.get("correct_result"));
        return o;
    }

    /** A question of a paper to share: the paper's title, the question's text and a link to the paper. */
    private JsonObject shareQuestion(Map<String, String> p) throws IOException {
        JsonObject paper = server.fromFile("appraise/paper", Collections.singletonMap("appraise_id", BackendServer.get(p, "appraise_id")));
        if (!paper.has("list")) return BackendServer.result(1, "试卷不存在");
        for (JsonElement node : paper.getAsJsonArray("list")) {
            for (JsonElement e : node.getAsJsonObject().getAsJsonArray("list")) {
                if (!BackendServer.get(e.getAsJsonObject(), "uid").equals(BackendServer.get(p, "refer_id"))) continue;
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("title", BackendServer.get(paper, "title"));
                o.addProperty("content", BackendServer.get(e.getAsJsonObject(), "question"));
                o.addProperty("url", "appraise/paper?appraise_id=" + BackendServer.get(paper, "appraise_id"));
                return o;
            }
        }
        return BackendServer.result(1, "题目不存在");
    }

    /** Scores the choice answers against the paper; a photo answer leaves the paper to be corrected by hand. */
    private JsonObject submit(Map<String, String> p, BackendServer.User me) throws IOException {
        if (me == null) return BackendServer.result(1, "请先登录");
        String appraiseId = BackendServer.get(p, "appraise_id");
        JsonObject paper = server.fromFile("appraise/paper", p);
        if (!paper.has("list")) return BackendServer.result(1, "试卷不存在");
        Map<String, JsonObject> questions = new HashMap<>();
        for (JsonElement node : paper.getAsJsonArray("list")) {
            for (JsonElement e : node.getAsJsonObject().getAsJsonArray("list")) {
                questions.put(BackendServer.get(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
            }
        }
        JsonObject answers = new JsonObject();
        int score = 0;
        boolean byHand = false;
        for (JsonElement e : new JsonParser().parse(BackendServer.get(p, "data")).getAsJsonArray()) {
            String uid = BackendServer.get(e.getAsJsonObject(), "uid");
            String answer = BackendServer.get(e.getAsJsonObject(), "answer");
            JsonObject q = questions.get(uid);
            if (q == null) continue;
            answers.addProperty(uid, answer);
            int type = q.get("question_type").getAsInt();
            if (type == 0 || type == 3) {
                byHand |= !answer.isEmpty();
            } else if (!answer.isEmpty() && answer.equals(BackendServer.get(q, "answer"))) {
                score += q.get("correct_score").getAsInt();
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("correct_status", byHand ? 1 : 2);
        result.addProperty("score", score);
        answers.add("correct_result", result);
        submitted.put(me.id + "/" + appraiseId, answers);
        JsonObject o = BackendServer.result(0, byHand ? "提交成功，选择题得分 " + score + " 分，解答题待批改" : "提交成功，得分 " + score + " 分");
        o.add("correct_result", result);
        return o;
    }

    /** The user's exams: one not yet submitted opens the paper, a submitted one shows its score and opens its correction. */
    private JsonObject myExams(JsonObject o, String userId) {
        if (!o.has("list")) return o;
        for (JsonElement e : o.getAsJsonArray("list")) {
            JsonObject row = e.getAsJsonObject();
            String appraiseId = BackendServer.get(row, "appraise_id");
            JsonObject answers = submitted.get(userId + "/" + appraiseId);
            if (answers == null) continue;
            JsonObject result = answers.getAsJsonObject("correct_result");
            row.addProperty("value", result.get("correct_status").getAsInt() == 1 ? "待批改" : result.get("score").getAsString() + " 分");
            row.addProperty("content", "已提交");
            row.addProperty("action", "correct_result");
            row.addProperty("action_url", "correct/result?appraise_id=" + appraiseId + "&uid=mine");
        }
        return o;
    }

    /** The answer without the rows whose uid, after the prefix, is in the set. */
    private static JsonObject without(JsonObject o, Set<String> dropped, String prefix) {
        if (!o.has("list")) return o;
        Iterator<JsonElement> rows = o.getAsJsonArray("list").iterator();
        while (rows.hasNext()) {
            if (dropped.contains(prefix + BackendServer.get(rows.next().getAsJsonObject(), "uid"))) rows.remove();
        }
        return o;
    }

    /** Marks the rows the user follows. */
    private static JsonObject attention(JsonObject o, Set<String> mine) {
        if (!o.has("list")) return o;
        for (JsonElement e : o.getAsJsonArray("list")) {
            e.getAsJsonObject().addProperty("is_attention", mine.contains(BackendServer.get(e.getAsJsonObject(), "uid")));
        }
        return o;
    }

    /** The "my materials" strips of a page show the followed materials in the user's order. */
    private JsonObject myMaterials(JsonObject o, Set<String> mine) throws IOException {
        if (!o.has("list")) return o;
        for (JsonElement e : o.getAsJsonArray("list")) {
            if (BackendServer.get(e.getAsJsonObject(), "show_type").equals("my_material")) e.getAsJsonObject().add("data_list", mine(mine).get("list"));
        }
        return o;
    }

    /** The followed materials in the user's order, as folder rows. */
    private JsonObject mine(Set<String> mine) throws IOException {
        JsonObject o = BackendServer.result(0, "");
        JsonArray list = new JsonArray();
        for (String id : mine) {
            JsonObject row = new JsonObject();
            row.addProperty("show_type", "folder_item");
            row.addProperty("uid", id);
            JsonArray found = server.fromFile("material/new_list", Collections.singletonMap("uid", id)).getAsJsonArray("list");
            row.addProperty("title", found.size() > 0 ? BackendServer.get(found.get(0).getAsJsonObject(), "title") : id);
            row.addProperty("image", "");
            row.addProperty("action", "chapter");
            row.addProperty("action_url", "question/chapter?material_id=" + id);
            list.add(row);
        }
        o.add("list", list);
        o.addProperty("last_data", true);
        return o;
    }

    /**
     * The followed materials and every material to pick from, with has_more while some is not followed;
     * with "list", saves the followed ones in its order.
     */
    private JsonObject manage(Map<String, String> p, BackendServer.User me, Set<String> mine) throws IOException {
        if (me == null) return BackendServer.result(1, "请先登录");
        Map<String, String> titles = new LinkedHashMap<>();
        for (int page = 1; ; page++) {
            JsonArray rows = server.fromFile("material/new_list", Collections.singletonMap("page_num", String.valueOf(page))).getAsJsonArray("list");
            if (rows.size() == 0) break;
            for (JsonElement e : rows) titles.put(BackendServer.get(e.getAsJsonObject(), "uid"), BackendServer.get(e.getAsJsonObject(), "title"));
        }
        if (p.containsKey("list")) {
            mine.clear();
            for (JsonElement e : new JsonParser().parse(BackendServer.get(p, "list")).getAsJsonArray()) {
                mine.add(BackendServer.get(e.getAsJsonObject(), "material_id"));
            }
            JsonObject o = BackendServer.result(0, "保存成功");
            o.addProperty("subject_id", "");
            return o;
        }
        JsonObject o = BackendServer.result(0, "");
        JsonArray list = new JsonArray(), materials = new JsonArray();
        for (Map.Entry<String, String> t : titles.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("material_id", t.getKey());
            row.addProperty("title", t.getValue());
            materials.add(row);
        }
        for (String id : mine) {
            JsonObject row = new JsonObject();
            row.addProperty("material_id", id);
            row.addProperty("title", titles.getOrDefault(id, id));
            list.add(row);
        }
        o.add("list", list);
        o.add("materials", materials);
        o.addProperty("has_more", !mine.containsAll(titles.keySet()));
        o.addProperty("subject_id", "");
        return o;
    }
}
