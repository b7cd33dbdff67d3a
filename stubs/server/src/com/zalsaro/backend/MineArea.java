// Part of the server stand-in (not the real backend): the paths of the mine tab, account, wallet and distribution.
package com.zalsaro.backend;

import com.google.gson.JsonObject;

import java.util.Map;

class MineArea implements BackendServer.Area {
    private final BackendServer server;

    MineArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, BackendServer.User me) {
        return null;
    }
}
