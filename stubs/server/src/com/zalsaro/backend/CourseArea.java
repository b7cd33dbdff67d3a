// Part of the server stand-in (not the real backend): the paths of courses, video, shop and downloads.
package com.zalsaro.backend;

import com.google.gson.JsonObject;

import java.util.Map;

class CourseArea implements BackendServer.Area {
    private final BackendServer server;

    CourseArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) {
        return null;
    }
}
