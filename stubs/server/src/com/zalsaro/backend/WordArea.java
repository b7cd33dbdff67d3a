// Part of the server stand-in (not the real backend): the paths of words.
package com.zalsaro.backend;

import com.google.gson.JsonObject;

import java.util.Map;

class WordArea implements BackendServer.Area {
    private final BackendServer server;

    WordArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) {
        return null;
    }
}
