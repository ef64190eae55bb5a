package com.velberex.user.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for a web framework's response: status, content type and body, plus the error
 * answers in the shapes the app parses (DRF style: non_field_errors, field errors, detail).
 */
public final class Reply {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final int status;
    public final String type;
    public final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply json(JsonElement body) {
        return json(200, body);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {"data": message}, the app's plain success answer. */
    public static Reply data(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("data", message);
        return json(o);
    }

    /** 204 with no body, for the Call<Void> endpoints. */
    public static Reply noContent() {
        return new Reply(204, "text/plain", new byte[0]);
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    /** Thrown from a handler or a helper to answer at once with its reply. */
    public static final class Failure extends RuntimeException {
        public final Reply reply;

        Failure(Reply reply) {
            super("HTTP " + reply.status, null, false, false);
            this.reply = reply;
        }
    }

    public static Failure fail(int status, JsonObject body) {
        return new Failure(json(status, body));
    }

    /** 400 {"non_field_errors": [message]} */
    public static Failure nonField(String message) {
        return fail(400, errors("non_field_errors", message));
    }

    /** 400 {field: [message]} */
    public static Failure fieldError(String field, String message) {
        return fail(400, errors(field, message));
    }

    /** status {"detail": message} */
    public static Failure detail(int status, String message) {
        return fail(status, detailBody(message));
    }

    static JsonObject detailBody(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("detail", message);
        return body;
    }

    /** {key: [message]} */
    public static JsonObject errors(String key, String message) {
        JsonArray list = new JsonArray();
        list.add(message);
        JsonObject body = new JsonObject();
        body.add(key, list);
        return body;
    }
}
