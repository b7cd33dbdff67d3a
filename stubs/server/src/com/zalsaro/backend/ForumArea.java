// Part of the server stand-in (not the real backend): the paths of forum, news, messages, search and feedback.
package com.zalsaro.backend;

import com.google.gson.JsonObject;

import java.util.Map;

class ForumArea implements BackendServer.Area {
    private final BackendServer server;

    ForumArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) {
        return null;
    }
}
