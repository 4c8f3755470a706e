/*
 * Stand-in for the IM part of the project's back end, which can't be had here: the user token
 * (UserSig) route, for the users seeded in stubs/server/data/im.json. It starts the stand-in IM
 * service (ImService) the tokens are good for.
 */
package com.pribetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Set<String> users = new HashSet<>();
        JsonArray seeded = StubServer.seed("im").getAsJsonArray("users");
        for (JsonElement user : seeded) {
            users.add(user.getAsString());
        }
        final ImService service;
        try {
            service = ImService.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("/bzt/im/api/user/sig", request -> {
            String userId = request.param("userId");
            Map<String, Object> answer = new LinkedHashMap<>();
            if (userId == null || !users.contains(userId)) {
                answer.put("code", 0);
                answer.put("msg", "unknown user");
                return answer;
            }
            answer.put("code", 1);
            answer.put("msg", "ok");
            answer.put("data", service.issueToken(userId));
            return answer;
        });
    }
}
