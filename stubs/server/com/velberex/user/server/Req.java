package com.velberex.user.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a web framework's request: path parameters, query, headers and the body read as
 * JSON (retrofit @Body) or as multipart/form-data (retrofit @Multipart with @Part / @PartMap).
 */
public final class Req {
    public final String method;
    /** The decoded path without its leading slash, e.g. "products/dashboard/". */
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final byte[] body;
    private final HttpExchange mExchange;
    private final String mBaseUrl;

    Req(HttpExchange exchange, String path, Map<String, String> params, String baseUrl) throws IOException {
        mExchange = exchange;
        mBaseUrl = baseUrl;
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.params = params;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    /** A "{name}" segment of the route. */
    public String param(String name) {
        return params.get(name);
    }

    /** A "{name}" segment read as an int; 404 when it is not a number. */
    public int intParam(String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            throw Reply.detail(404, "Not found.");
        }
    }

    /** A query parameter, or null when absent. */
    public String query(String name) {
        return query.get(name);
    }

    /** The server's own base URL with the given path (and query) appended. */
    public String url(String pathAndQuery) {
        return mBaseUrl + pathAndQuery;
    }

    /** The body as a JSON object; {} for an empty body, 400 {"detail"} when it is not an object. */
    public JsonObject json() {
        if (body.length == 0) return new JsonObject();
        try {
            JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (element.isJsonObject()) return element.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw Reply.detail(400, "JSON parse error - expected an object.");
    }

    /** One file part of a multipart body. */
    public static final class Upload {
        public final String name;
        public final String filename;
        public final String type;
        public final byte[] data;

        Upload(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** The parts of a multipart body: plain fields by name, and file parts by name (a name may repeat). */
    public static final class Form {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, List<Upload>> files = new LinkedHashMap<>();

        /** The first file sent under the name, or null. */
        public Upload file(String name) {
            List<Upload> list = files.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** Every file part, in the order sent. */
        public List<Upload> allFiles() {
            List<Upload> all = new ArrayList<>();
            files.values().forEach(all::addAll);
            return all;
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");

    /** The body as multipart/form-data; 415 {"detail"} for any other content type. */
    public Form form() {
        String contentType = header("Content-Type") == null ? "" : header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !boundary.find())
            throw Reply.detail(415, "Unsupported media type \"" + contentType + "\" in request.");
        Form form = new Form();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string split unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            Matcher filename = FILENAME.matcher(head);
            Matcher type = TYPE.matcher(head);
            if (filename.find()) {
                form.files.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                        .add(new Upload(name.group(1), filename.group(1), type.find() ? type.group(1).trim() : null, data));
            } else {
                form.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
