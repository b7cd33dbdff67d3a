// Part of the server stand-in (not the real backend): the paths of words.
package com.zalsaro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Word books come from data/dict/chapters_&lt;repo_id&gt;.json (chapters, each with its words, their
 * symbol, meaning, audio, image and option texts). Word detail, word search and a word's share
 * info are read off them. Each word has a comment thread (topic/view with the word), which signed-in
 * users write to through its reply_url (dict/comment).
 */
class WordArea implements BackendServer.Area {
    private static final String DEFAULT_REPO = "1";
    private final BackendServer server;
    private final Map<String, List<JsonObject>> comments = new HashMap<>(); // repo/word -> comments
    private int nextCommentId = 1;

    WordArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) throws IOException {
        switch (path) {
            case "dict/wordDetail":
                return detail(p);
            case "dict/search":
                return search(p);
            case "topic/view":
                return BackendServer.get(p, "word").isEmpty() ? null : thread(p);
            case "dict/comment": {
                if (me == null) return BackendServer.result(1, "请先登录");
                if (BackendServer.get(p, "content").isEmpty()) return BackendServer.result(1, "请输入评论内容");
                JsonObject comment = new JsonObject();
                comment.addProperty("uid", String.valueOf(nextCommentId++));
                comment.addProperty("nick_name", me.nickName);
                comment.addProperty("avatar", me.avatar);
                comment.addProperty("pub_user", me.id);
                comment.addProperty("content", BackendServer.get(p, "content"));
                comment.addProperty("show_pub_time", "刚刚");
                comment.addProperty("level_num", "1");
                commentsOf(p).add(comment);
                JsonObject o = BackendServer.result(0, "评论成功");
                o.addProperty("reply_count", commentsOf(p).size());
                return o;
            }
            case "share/shareInfo":
                if (BackendServer.get(p, "word").isEmpty()) return null;
                JsonObject word = find(repo(p), BackendServer.get(p, "word"));
                if (word == null) return BackendServer.result(1, "未找到该单词");
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("title", "每日单词：" + BackendServer.get(word, "word"));
                o.addProperty("content", BackendServer.get(word, "mean"));
                o.addProperty("url", "dict/wordDetail?word=" + BackendServer.get(word, "word"));
                o.addProperty("image", BackendServer.get(word, "image"));
                return o;
            default:
                return null;
        }
    }

    private List<JsonObject> commentsOf(Map<String, String> p) {
        String key = repo(p) + "/" + BackendServer.get(p, "word").toLowerCase();
        if (!comments.containsKey(key)) comments.put(key, new ArrayList<JsonObject>());
        return comments.get(key);
    }

    /** A word's comment thread: the word as its topic, its comments oldest first ("desc": newest first). */
    private JsonObject thread(Map<String, String> p) throws IOException {
        JsonObject word = find(repo(p), BackendServer.get(p, "word"));
        if (word == null) return BackendServer.result(1, "未找到该单词");
        JsonObject o = BackendServer.result(0, "");
        o.addProperty("uid", "word_" + BackendServer.get(word, "word"));
        o.addProperty("title", BackendServer.get(word, "word"));
        o.addProperty("content", BackendServer.get(word, "mean"));
        o.addProperty("pub_user", "");
        o.addProperty("reply_count", commentsOf(p).size());
        o.addProperty("reply_url", "dict/comment?repo_id=" + repo(p) + "&word=" + BackendServer.get(word, "word"));
        List<JsonObject> rows = new ArrayList<>(commentsOf(p));
        if ("desc".equals(BackendServer.get(p, "sort"))) Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) list.add(row);
        o.add("list", list);
        return o;
    }

    private static String repo(Map<String, String> p) {
        String repo = BackendServer.get(p, "repo_id");
        return repo.isEmpty() ? DEFAULT_REPO : repo;
    }

    private List<JsonObject> words(String repo) throws IOException {
        JsonObject book = server.fromFile("dict/chapters", Collections.singletonMap("repo_id", repo));
        List<JsonObject> words = new ArrayList<>();
        if (!book.has("list")) return words;
        for (JsonElement chapter : book.getAsJsonArray("list")) {
            for (JsonElement w : chapter.getAsJsonObject().getAsJsonArray("words")) words.add(w.getAsJsonObject());
        }
        return words;
    }

    private JsonObject find(String repo, String word) throws IOException {
        for (JsonObject w : words(repo)) {
            if (BackendServer.get(w, "word").equalsIgnoreCase(word)) return w;
        }
        return null;
    }

    /** The word's detail with one option row per option not in "except"; with no word, the option names alone. */
    private JsonObject detail(Map<String, String> p) throws IOException {
        List<String> except = Arrays.asList(BackendServer.get(p, "except").split(","));
        String asked = BackendServer.get(p, "word");
        List<JsonObject> words = words(repo(p));
        JsonObject word = asked.isEmpty() ? (words.isEmpty() ? null : words.get(0)) : find(repo(p), asked);
        if (word == null) return BackendServer.result(1, "未找到该单词");
        JsonObject o = BackendServer.result(0, "");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> option : word.getAsJsonObject("options").entrySet()) {
            if (!asked.isEmpty() && except.contains(option.getKey())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", option.getKey());
            if (!asked.isEmpty()) row.addProperty("content", option.getValue().getAsString());
            list.add(row);
        }
        o.add("list", list);
        if (asked.isEmpty()) return o;
        for (String key : new String[]{"word", "symbol", "mean", "audio", "image"}) {
            o.addProperty(key, BackendServer.get(word, key));
        }
        o.addProperty("reply_count", String.valueOf(commentsOf(p).size()));
        return o;
    }

    /** Words of the book starting with the keyword (then those whose meaning holds it). */
    private JsonObject search(Map<String, String> p) throws IOException {
        String keyword = BackendServer.get(p, "keyword").toLowerCase();
        JsonArray list = new JsonArray();
        if (!keyword.isEmpty()) {
            for (JsonObject w : words(repo(p))) {
                String word = BackendServer.get(w, "word");
                if (!word.toLowerCase().startsWith(keyword) && !BackendServer.get(w, "mean").contains(keyword)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("title", word);
                row.addProperty("content", BackendServer.get(w, "mean"));
                row.addProperty("action", "word_detail");
                row.addProperty("action_url", "dict/wordDetail?word=" + word);
                row.addProperty("show_type", "word");
                row.addProperty("marked", 0);
                list.add(row);
            }
        }
        JsonObject o = BackendServer.result(0, "");
        o.addProperty("summary", keyword.isEmpty() ? "" : "找到 " + list.size() + " 个单词");
        o.addProperty("hint", "输入单词或释义");
        o.add("list", list);
        return o;
    }
}
