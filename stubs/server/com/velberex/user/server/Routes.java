package com.velberex.user.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a web framework's router: a table of (method, path pattern) to handler, served by
 * the JDK's com.sun.net.httpserver on 127.0.0.1. Patterns have no leading slash and match whole
 * segments; "{name}" matches any one segment and is read back with Req.param(name). Requests are
 * answered one at a time, so handlers may change the state without locks.
 */
public final class Routes implements HttpHandler {

    /** Answers one request; throws Reply.Failure to answer with an error. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** One area of an API: adds its routes to the table. */
    public interface Area {
        void register(Routes routes);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                else if (!segments[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private String mUrl;

    public void add(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern, handler));
    }

    public void get(String pattern, Handler handler) { add("GET", pattern, handler); }

    public void post(String pattern, Handler handler) { add("POST", pattern, handler); }

    public void put(String pattern, Handler handler) { add("PUT", pattern, handler); }

    public void patch(String pattern, Handler handler) { add("PATCH", pattern, handler); }

    public void delete(String pattern, Handler handler) { add("DELETE", pattern, handler); }

    /** Binds a server on 127.0.0.1 with a free port, answering every path from this table. */
    public HttpServer listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        mUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** The server's own base URL, "http://127.0.0.1:PORT/". */
    public String url() {
        return mUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = dispatch(exchange);
            }
        } catch (Reply.Failure failure) {
            reply = failure.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Reply.detailBody(e.toString()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) segments[i] = URLDecoder.decode(segments[i], StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        boolean known = false;
        for (Route route : mRoutes) {
            Map<String, String> params = route.match(segments);
            if (params == null) continue;
            known = true;
            if (route.method.equals(method)) return route.handler.handle(new Req(exchange, String.join("/", segments), params, mUrl));
        }
        if (known) throw Reply.detail(405, "Method \"" + method + "\" not allowed.");
        throw Reply.detail(404, "Not found.");
    }
}
