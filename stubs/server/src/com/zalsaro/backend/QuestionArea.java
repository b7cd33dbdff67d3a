// Part of the server stand-in (not the real backend): the paths of question banks, exams, materials, PDF and scanning.
package com.zalsaro.backend;

import com.google.gson.JsonObject;

import java.util.Map;

class QuestionArea implements BackendServer.Area {
    private final BackendServer server;

    QuestionArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) {
        return null;
    }
}
