// Part of the server stand-in (not the real backend): the paths of forum, news, messages, search and feedback.
package com.zalsaro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ForumArea implements BackendServer.Area {
    private final BackendServer server;
    /** Threads (topics and news) by id as read or written here, each with its replies in "list". */
    private final Map<String, JsonObject> threads = new LinkedHashMap<>();
    /** Ids of the topics posted here, newest first. */
    private final List<String> posted = new ArrayList<>();
    /** Ids of deleted topics and replies. */
    private final Set<String> deleted = new HashSet<>();
    /** "id/user" of what each user liked, collected ("m" prefix) or follows ("n" prefix). */
    private final Set<String> marks = new HashSet<>();
    /** Private messages, oldest first: uid, from, to, title, content, edit_time. */
    private final List<JsonObject> messages = new ArrayList<>();
    /** Ids of the messages their receivers opened. */
    private final Set<String> opened = new HashSet<>();
    /** Pictures uploaded for posts, by the name handed back. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The reply each rewarded topic's reward went to, by topic id. */
    private final Map<String, String> rewarded = new HashMap<>();
    private int nextId = 500;

    ForumArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) throws IOException {
        String topicId = BackendServer.get(p, "topic_id");
        switch (path) {
            case "topic/list":
                return topicList(p, me);
            case "topic/myTopic":
                return myTopics(BackendServer.get(p, "type"), p, me);
            case "topic/detail":
                return shown(thread("topic/detail", topicId), p, me, false);
            case "topic/post":
                return post(p, me);
            case "search/topic":
                return search(BackendServer.get(p, "keyword"));
            case "topic/reply":
                return reply(thread("topic/detail", topicId), p, me, "pub_user");
            case "news/replyList":
                return shown(thread("news/replyList", BackendServer.get(p, "news_id")), p, me, true);
            case "news/reply":
                // the news screen reads a reply's poster under the blank key
                return reply(thread("news/replyList", BackendServer.get(p, "news_id")), p, me, "");
            case "topic/likeTopic":
                return like(thread("topic/detail", topicId), p, me);
            case "topic/likeReply":
            case "news/likeReply":
                return like(replyOf(BackendServer.get(p, "reply_id")), p, me);
            case "topic/mark":
                return mark(topicId, p, me);
            case "topic/occupy": {
                JsonObject topic = thread("topic/detail", topicId);
                if (!isAdmin(topic, me)) return BackendServer.result(1, "只有版主可以认领");
                topic.addProperty("occupy_id", "1".equals(BackendServer.get(p, "value")) ? me.id : "");
                return BackendServer.result(0, "1".equals(BackendServer.get(p, "value")) ? "认领成功" : "已取消认领");
            }
            case "topic/moveBoards": {
                // the boards a topic may move to, each row's url moving it there
                JsonObject o = server.fromFile("board/choose", Collections.<String, String>emptyMap());
                for (JsonElement e : o.getAsJsonArray("list")) {
                    JsonObject row = e.getAsJsonObject();
                    row.addProperty("url", "topic/move?topic_id=" + topicId + "&board_id=" + BackendServer.get(row, "uid"));
                }
                return o;
            }
            case "topic/move": {
                JsonObject topic = thread("topic/detail", topicId);
                JsonObject board = board(BackendServer.get(p, "board_id"));
                if (!isAdmin(topic, me) || board == null) return BackendServer.result(1, "只有版主可以移动帖子");
                topic.addProperty("board_id", BackendServer.get(board, "uid"));
                topic.addProperty("board_name", BackendServer.get(board, "title"));
                if (!posted.contains(topicId)) posted.add(0, topicId);
                JsonObject o = topicList(Collections.singletonMap("board_id", BackendServer.get(board, "uid")), me);
                o.addProperty("msg", "已移动到" + BackendServer.get(board, "title"));
                return o;
            }
            case "topic/deleteTopic": {
                JsonObject topic = thread("topic/detail", topicId);
                if (me == null || !me.id.equals(BackendServer.get(topic, "pub_user"))) return BackendServer.result(1, "只能删除自己的帖子");
                deleted.add(topicId);
                return BackendServer.result(0, "删除成功");
            }
            case "topic/deleteReply":
            case "news/deleteReply":
                return deleteReply(BackendServer.get(p, "reply_id"), me);
            case "topic/reward": {
                // paying a reward is the billing service's: its stand-in leaves the reward unpaid
                JsonObject topic = thread("topic/detail", topicId);
                if (me == null || !me.id.equals(BackendServer.get(topic, "pub_user"))) return BackendServer.result(1, "只能悬赏自己的帖子");
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("title", "悬赏支付");
                o.addProperty("content", "<p>" + BackendServer.get(topic, "title") + "</p><p>支付状态：未支付</p>");
                return o;
            }
            case "topic/receiveReward": {
                JsonObject reply = replyOf(BackendServer.get(p, "reply_id"));
                JsonObject topic = threadOf(reply);
                String id = BackendServer.get(topic, "uid");
                if (me == null || !me.id.equals(BackendServer.get(topic, "pub_user"))) return BackendServer.result(1, "只有楼主可以发放悬赏");
                if (!topic.has("is_reward") || !topic.get("is_reward").getAsBoolean()) return BackendServer.result(1, "悬赏未支付");
                if (rewarded.containsKey(id)) return BackendServer.result(1, "悬赏已发放");
                rewarded.put(id, BackendServer.get(reply, "uid"));
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("title", "悬赏发放");
                o.addProperty("content", "<p>" + BackendServer.get(topic, "reward_amount") + " 已发放给 " + BackendServer.get(reply, "nick_name") + "</p>");
                return o;
            }
            case "share/shareInfo":
                if (topicId.isEmpty()) return null;
                JsonObject share = BackendServer.result(0, "");
                share.addProperty("title", BackendServer.get(thread("topic/detail", topicId), "title"));
                share.addProperty("url", server.getBaseUrl() + "topic/detail?topic_id=" + topicId);
                return share;
            case "message/list":
            case "message/view":
            case "message/post":
                return message(path, p, me);
            case "upload/image": {
                byte[] image;
                try {
                    image = Base64.getDecoder().decode(BackendServer.get(p, "image"));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                if (image.length == 0) return BackendServer.result(1, "图片上传失败");
                String name = "upload/" + (nextId++) + ".jpg";
                uploads.put(name, image);
                JsonObject o = BackendServer.result(0, "");
                o.addProperty("name", name);
                o.addProperty("attach_name", name);
                return o;
            }
            default:
                return null;
        }
    }

    /** The picture uploaded under a name handed back (upload/...), or null. */
    byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The thread an id names: as stored here, else as its data file gives it. */
    private JsonObject thread(String path, String id) throws IOException {
        JsonObject t = threads.get(path + id);
        if (t == null) {
            t = server.fromFile(path, Collections.singletonMap(path.startsWith("news") ? "news_id" : "topic_id", id));
            t.remove("state");
            t.remove("msg");
            if (t.has("uid")) t.addProperty("uid", id);
            threads.put(path + id, t);
        }
        return t;
    }

    private JsonObject board(String id) throws IOException {
        for (JsonElement e : server.fromFile("board/choose", Collections.<String, String>emptyMap()).getAsJsonArray("list")) {
            if (BackendServer.get(e.getAsJsonObject(), "uid").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether the user moderates a board: the data's staff. */
    boolean isStaff(BackendServer.User me) throws IOException {
        for (JsonElement e : server.fromFile("board/choose", Collections.<String, String>emptyMap()).getAsJsonArray("list")) {
            if (moderates(e.getAsJsonObject(), me)) return true;
        }
        return false;
    }

    /** Whether the user moderates the board the topic is in. */
    private boolean isAdmin(JsonObject topic, BackendServer.User me) {
        try {
            return moderates(board(BackendServer.get(topic, "board_id")), me);
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the user is one of the board's admins. */
    private static boolean moderates(JsonObject board, BackendServer.User me) {
        return me != null && board != null && Arrays.asList(BackendServer.get(board, "admins").split(",")).contains(me.id);
    }

    /** A reply, by id, in any thread read so far. */
    private JsonObject replyOf(String id) {
        for (JsonObject t : threads.values()) {
            if (t.has("list")) for (JsonElement e : t.getAsJsonArray("list")) {
                if (id.equals(BackendServer.get(e.getAsJsonObject(), "uid"))) return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private JsonObject threadOf(JsonObject reply) {
        for (JsonObject t : threads.values()) {
            if (t.has("list") && t.getAsJsonArray("list").contains(reply)) return t;
        }
        return new JsonObject();
    }

    /**
     * A thread as this user sees it: own likes and marks, replies left after deletes, filtered,
     * ordered and paged; with lastData the last page says so, else an empty page ends the paging.
     */
    private JsonObject shown(JsonObject thread, Map<String, String> p, BackendServer.User me, boolean lastData) {
        if (deleted.contains(BackendServer.get(thread, "uid")) || !thread.has("list")) return BackendServer.result(1, "帖子不存在或已删除");
        String user = me == null ? "" : me.id;
        JsonObject o = BackendServer.result(0, "");
        for (Map.Entry<String, JsonElement> e : thread.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        o.addProperty("is_liked", marks.contains(BackendServer.get(thread, "uid") + "/" + user));
        o.addProperty("is_marked", marks.contains("m" + BackendServer.get(thread, "uid") + "/" + user));
        o.addProperty("is_notify", marks.contains("n" + BackendServer.get(thread, "uid") + "/" + user));
        o.addProperty("can_edit", user.equals(BackendServer.get(thread, "pub_user")));
        o.addProperty("is_admin", isAdmin(thread, me));
        o.addProperty("move_url", "topic/moveBoards?topic_id=" + BackendServer.get(thread, "uid"));
        o.addProperty("reward_action", "web");
        o.addProperty("reward_action_url", "topic/reward?topic_id=" + BackendServer.get(thread, "uid"));
        if (!o.has("reward_amount")) o.addProperty("reward_amount", "悬赏");
        // on a paid reward the poster gives it to one of the other repliers
        boolean giving = o.has("is_reward") && o.get("is_reward").getAsBoolean() && user.equals(BackendServer.get(thread, "pub_user"));
        // an asker may tell the answerers the question is still unsolved
        o.addProperty("unsolved", user.equals(BackendServer.get(thread, "pub_user")) && "ask".equals(BackendServer.get(thread, "note_type")) ? "仍未解决？继续追问" : "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("list")) {
            JsonObject row = e.getAsJsonObject();
            row.addProperty("is_liked", marks.contains(BackendServer.get(row, "uid") + "/" + user));
            if (giving && !user.equals(BackendServer.get(row, "pub_user"))) {
                String to = rewarded.get(BackendServer.get(thread, "uid"));
                row.addProperty("button", to == null ? "发放悬赏" : BackendServer.get(row, "uid").equals(to) ? "已获悬赏" : "");
                row.addProperty("receive_action_url", "topic/receiveReward?reply_id=" + BackendServer.get(row, "uid"));
            }
            String only = BackendServer.get(p, "only_user");
            if (only.isEmpty() || BackendServer.get(row, "pub_user").equals(only)) rows.add(row);
        }
        if ("desc".equals(BackendServer.get(p, "sort")) != Boolean.parseBoolean(BackendServer.get(p, "reverse"))) Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) list.add(row);
        o.add("list", list);
        if (!lastData) o.remove("last_data");
        BackendServer.page(o, Collections.singletonMap("last_id", BackendServer.get(p, "last_id")));
        return o;
    }

    /** A topic's row in a list. */
    private JsonObject rowOf(String id, JsonObject topic) {
        JsonObject row = new JsonObject();
        row.addProperty("show_type", "topic_item");
        row.addProperty("uid", id);
        for (String key : new String[]{"pub_user", "nick_name", "avatar", "title", "content", "images", "like_count", "reply_count", "board_id", "last_time"}) {
            row.addProperty(key, BackendServer.get(topic, key));
        }
        row.addProperty("action", "topic_detail");
        row.addProperty("action_url", "topic/detail?topic_id=" + id);
        return row;
    }

    /** The topics the user posted ("topic"), replied in ("reply") or marked 收藏 ("collect"), as list rows. */
    List<JsonObject> myTopics(String type, BackendServer.User me) {
        String user = me == null ? "" : me.id;
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : threads.entrySet()) {
            String id = e.getKey().substring("topic/detail".length());
            JsonObject topic = e.getValue();
            if (!e.getKey().startsWith("topic/detail") || deleted.contains(id) || !topic.has("list")) continue;
            boolean replied = false;
            for (JsonElement r : topic.getAsJsonArray("list")) {
                replied |= user.equals(BackendServer.get(r.getAsJsonObject(), "pub_user"));
            }
            if ("topic".equals(type) && user.equals(BackendServer.get(topic, "pub_user"))
                    || "reply".equals(type) && replied
                    || "collect".equals(type) && marks.contains("m" + id + "/" + user)) rows.add(rowOf(id, topic));
        }
        return rows;
    }

    private JsonObject myTopics(String type, Map<String, String> p, BackendServer.User me) {
        JsonObject o = BackendServer.result(0, "");
        JsonArray list = new JsonArray();
        for (JsonObject row : myTopics(type, me)) list.add(row);
        o.add("list", list);
        o.addProperty("last_data", false);
        BackendServer.page(o, Collections.singletonMap("last_id", BackendServer.get(p, "last_id")));
        return o;
    }

    private JsonObject topicList(Map<String, String> p, BackendServer.User me) throws IOException {
        String user = me == null ? "" : me.id;
        if (p.containsKey("my_pub") || p.containsKey("my_reply") || p.containsKey("my_mark")) {
            return myTopics(p.containsKey("my_pub") ? "topic" : p.containsKey("my_reply") ? "reply" : "collect", p, me);
        }
        JsonObject o = server.fromFile("topic/list", p);
        JsonArray list = new JsonArray();
        // topics posted here lead a board's or a poster's first page
        String board = BackendServer.get(p, "board_id"), poster = BackendServer.get(p, "pub_user");
        if (!(board + poster).isEmpty() && BackendServer.get(p, "last_id").isEmpty()) {
            for (String id : posted) {
                JsonObject topic = threads.get("topic/detail" + id);
                if (!deleted.contains(id) && (board.isEmpty() || board.equals(BackendServer.get(topic, "board_id")))
                        && (poster.isEmpty() || poster.equals(BackendServer.get(topic, "pub_user")))) list.add(rowOf(id, topic));
            }
        }
        for (JsonElement e : o.getAsJsonArray("list")) {
            JsonObject row = e.getAsJsonObject();
            String uid = BackendServer.get(row, "uid");
            long likes = marks.stream().filter(k -> k.startsWith(uid + "/")).count();
            row.addProperty("like_count", (long) Double.parseDouble("0" + BackendServer.get(row, "like_count")) + likes);
            if (!deleted.contains(BackendServer.get(row, "action_url").replaceAll(".*topic_id=", ""))) list.add(row);
        }
        for (JsonElement e : list) {
            e.getAsJsonObject().addProperty("is_liked", marks.contains(BackendServer.get(e.getAsJsonObject(), "uid") + "/" + user));
        }
        o.add("list", list);
        return o;
    }

    /** The forum's topics whose title or content holds the keyword: those posted or moved here first, then the data's. */
    private JsonObject search(String keyword) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : posted) rows.add(rowOf(id, threads.get("topic/detail" + id)));
        for (int page = 1; ; page++) {
            JsonArray found = server.fromFile("topic/list", Collections.singletonMap("page_num", String.valueOf(page))).getAsJsonArray("list");
            if (found.size() == 0) break;
            for (JsonElement e : found) {
                String id = BackendServer.get(e.getAsJsonObject(), "action_url").replaceAll(".*topic_id=", "");
                if (!posted.contains(id)) rows.add(rowOf(id, e.getAsJsonObject()));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            if (!deleted.contains(BackendServer.get(row, "uid")) && (BackendServer.get(row, "title") + BackendServer.get(row, "content")).contains(keyword)) list.add(row);
        }
        JsonObject o = BackendServer.result(0, "");
        o.add("list", list);
        return o;
    }

    private JsonObject post(Map<String, String> p, BackendServer.User me) throws IOException {
        if (me == null) return BackendServer.result(1, "请先登录");
        String title = BackendServer.get(p, "title"), content = BackendServer.get(p, "content"), images = BackendServer.get(p, "images");
        if (title.isEmpty()) return BackendServer.result(1, "标题不能为空");
        if (content.isEmpty() && images.isEmpty()) return BackendServer.result(1, "内容不能为空");
        String id = BackendServer.get(p, "topic_id");
        JsonObject topic;
        if (!id.isEmpty()) {
            topic = thread("topic/detail", id);
            if (!me.id.equals(BackendServer.get(topic, "pub_user"))) return BackendServer.result(1, "只能编辑自己的帖子");
        } else {
            JsonObject board = board(BackendServer.get(p, "board_id"));
            if (board == null) {
                JsonObject o = BackendServer.result(102, "请选择发帖的版面");
                o.addProperty("action_url", "board/choose");
                return o;
            }
            id = String.valueOf(nextId++);
            topic = new JsonObject();
            topic.addProperty("uid", id);
            topic.addProperty("pub_user", me.id);
            topic.addProperty("nick_name", me.nickName);
            topic.addProperty("avatar", me.avatar);
            topic.addProperty("user_url", "topic/list?pub_user=" + me.id);
            topic.addProperty("level_color", "#333333");
            topic.addProperty("show_pub_time", "刚刚");
            topic.addProperty("last_time", System.currentTimeMillis() / 1000);
            topic.addProperty("like_count", 0);
            topic.addProperty("reply_count", 0);
            topic.addProperty("reply_url", "topic/reply?topic_id=" + id);
            topic.addProperty("is_locked", false);
            topic.addProperty("board_id", BackendServer.get(board, "uid"));
            topic.addProperty("board_name", BackendServer.get(board, "title"));
            topic.add("list", new JsonArray());
            threads.put("topic/detail" + id, topic);
            posted.add(0, id);
        }
        topic.addProperty("title", title);
        topic.addProperty("content", content);
        topic.addProperty("images", images);
        topic.addProperty("note_type", BackendServer.get(p, "note_type"));
        return BackendServer.result(0, "发布成功");
    }

    /** A reply to a thread (refer_id quotes a reply), or an edit of one's own (reply_id). */
    private JsonObject reply(JsonObject thread, Map<String, String> p, BackendServer.User me, String posterKey) {
        if (me == null) return BackendServer.result(1, "请先登录");
        if (!thread.has("list") || deleted.contains(BackendServer.get(thread, "uid"))) return BackendServer.result(1, "帖子不存在或已删除");
        if (thread.has("is_locked") && thread.get("is_locked").getAsBoolean()) return BackendServer.result(1, "该帖已锁定，不能回复");
        String content = BackendServer.get(p, "content"), images = BackendServer.get(p, "images");
        if (content.isEmpty() && images.isEmpty()) return BackendServer.result(1, "回复内容不能为空");
        JsonObject row;
        if (!BackendServer.get(p, "reply_id").isEmpty()) {
            row = replyOf(BackendServer.get(p, "reply_id"));
            if (!me.id.equals(BackendServer.get(row, "pub_user"))) return BackendServer.result(1, "只能编辑自己的回复");
        } else {
            row = new JsonObject();
            row.addProperty("uid", String.valueOf(nextId++));
            row.addProperty("pub_user", me.id);
            row.addProperty(posterKey, me.id);
            row.addProperty("nick_name", me.nickName);
            row.addProperty("avatar", me.avatar);
            row.addProperty("user_url", "topic/list?pub_user=" + me.id);
            row.addProperty("level_color", "#333333");
            row.addProperty("show_pub_time", "刚刚");
            row.addProperty("like_count", 0);
            JsonObject refer = replyOf(BackendServer.get(p, "refer_id"));
            if (refer.has("content")) row.addProperty("refer_text", BackendServer.get(refer, "nick_name") + "：" + BackendServer.get(refer, "content"));
            if (!BackendServer.get(p, "unsolved").isEmpty()) row.addProperty("unsolved_state", "仍未解决");
            thread.getAsJsonArray("list").add(row);
            thread.addProperty("reply_count", thread.getAsJsonArray("list").size());
        }
        row.addProperty("content", content);
        row.addProperty("images", images);
        JsonObject o = BackendServer.result(0, "回复成功");
        o.addProperty("reply_count", thread.getAsJsonArray("list").size());
        return o;
    }

    /** value true likes, false takes the like back; the count follows. */
    private JsonObject like(JsonObject item, Map<String, String> p, BackendServer.User me) {
        if (me == null) return BackendServer.result(1, "请先登录");
        if (!item.has("uid")) return BackendServer.result(1, "内容不存在");
        boolean like = Boolean.parseBoolean(BackendServer.get(p, "value")) || "1".equals(BackendServer.get(p, "value"));
        String key = BackendServer.get(item, "uid") + "/" + me.id;
        if (like ? marks.add(key) : marks.remove(key)) {
            item.addProperty("like_count", (int) Double.parseDouble("0" + BackendServer.get(item, "like_count")) + (like ? 1 : -1));
        }
        return BackendServer.result(0, like ? "点赞成功" : "已取消点赞");
    }

    private JsonObject mark(String topicId, Map<String, String> p, BackendServer.User me) {
        if (me == null) return BackendServer.result(1, "请先登录");
        boolean mark = Boolean.parseBoolean(BackendServer.get(p, "value"));
        for (String kind : new String[]{"m", "n"}) {
            boolean on = Boolean.parseBoolean(BackendServer.get(p, kind.equals("m") ? "value" : "notify"));
            if (on) marks.add(kind + topicId + "/" + me.id);
            else marks.remove(kind + topicId + "/" + me.id);
        }
        return BackendServer.result(0, mark ? "收藏成功" : "已取消收藏");
    }

    private JsonObject deleteReply(String replyId, BackendServer.User me) {
        JsonObject reply = replyOf(replyId);
        if (me == null || !me.id.equals(BackendServer.get(reply, "pub_user"))) return BackendServer.result(1, "只能删除自己的回复");
        JsonObject thread = threadOf(reply);
        thread.getAsJsonArray("list").remove(reply);
        thread.addProperty("reply_count", thread.getAsJsonArray("list").size());
        JsonObject o = BackendServer.result(0, "删除成功");
        o.addProperty("reply_count", thread.getAsJsonArray("list").size());
        return o;
    }

    private BackendServer.User user(String id) {
        for (BackendServer.User u : server.users.values()) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    /** Whether the user's inbox holds a message they have not opened. */
    boolean hasUnread(BackendServer.User me) {
        for (JsonObject m : messages) {
            if (me != null && me.id.equals(BackendServer.get(m, "to")) && !opened.contains(BackendServer.get(m, "uid"))) return true;
        }
        return false;
    }

    /** A user's messages: received ("read") or sent ("send"); one of them; or a new one sent. */
    private JsonObject message(String path, Map<String, String> p, BackendServer.User me) {
        if (me == null) return BackendServer.result(1, "请先登录");
        boolean sent = "send".equals(BackendServer.get(p, "type"));
        if (path.equals("message/post")) {
            String title = BackendServer.get(p, "title"), content = BackendServer.get(p, "content");
            if (title.isEmpty() || content.isEmpty()) return BackendServer.result(1, "标题和内容不能为空");
            if (user(BackendServer.get(p, "user_read")) == null) return BackendServer.result(1, "收信人不存在");
            JsonObject m = new JsonObject();
            m.addProperty("uid", String.valueOf(nextId++));
            m.addProperty("from", me.id);
            m.addProperty("to", BackendServer.get(p, "user_read"));
            m.addProperty("title", title);
            m.addProperty("content", content);
            m.addProperty("edit_time", System.currentTimeMillis() / 1000);
            messages.add(m);
            return BackendServer.result(0, "发送成功");
        }
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {  // newest first
            JsonObject m = messages.get(i);
            boolean mine = me.id.equals(BackendServer.get(m, sent ? "from" : "to"));
            BackendServer.User other = user(BackendServer.get(m, sent ? "to" : "from"));
            if (path.equals("message/view") && BackendServer.get(m, "uid").equals(BackendServer.get(p, "message_id")) && mine) {
                if (!sent) opened.add(BackendServer.get(m, "uid"));
                JsonObject o = BackendServer.result(0, "");
                for (Map.Entry<String, JsonElement> e : m.entrySet()) o.add(e.getKey(), e.getValue());
                o.addProperty("user_id", other.id);
                o.addProperty("nick_name", other.nickName);
                o.addProperty("avatar", other.avatar);
                o.addProperty("user_url", "topic/list?pub_user=" + other.id);
                return o;
            }
            if (path.equals("message/list") && mine) {
                JsonObject row = new JsonObject();
                row.addProperty("show_type", "list_discover");
                row.addProperty("uid", BackendServer.get(m, "uid"));
                row.addProperty("title", BackendServer.get(m, "title"));
                row.addProperty("summary", (sent ? "发给 " : "来自 ") + other.nickName);
                row.addProperty("action", "message_detail");
                row.addProperty("action_url", "message/view?message_id=" + BackendServer.get(m, "uid") + "&type=" + (sent ? "send" : "read"));
                list.add(row);
            }
        }
        if (path.equals("message/view")) return BackendServer.result(1, "消息不存在");
        JsonObject o = BackendServer.result(0, "");
        o.add("list", list);
        o.addProperty("last_data", false);
        BackendServer.page(o, Collections.singletonMap("last_id", BackendServer.get(p, "last_id")));
        return o;
    }
}
