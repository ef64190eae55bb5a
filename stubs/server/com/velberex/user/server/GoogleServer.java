/*
 * Answers two Google Maps calls from the seed's "google" lists: reverse geocoding gives the single
 * nearest place, and nearby search gives gas stations within the radius, nearest first, in pages
 * chained by next_page_token.
 */
package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the two Google Maps web services the app calls, under the base URL of system
 * property velberex.google.url: reverse geocoding (geocode/json?latlng=) answering the nearest
 * place of its list, and Places nearby search (place/nearbysearch/json) answering the gas stations
 * of its list within the radius, nearest first, in pages chained by next_page_token. The lists are
 * the "google" section of seed.json. Like Google, it answers 200 with a "status" for bad requests.
 */
public final class GoogleServer {
    /** Results per nearby-search page. */
    static final int PAGE_SIZE = 3;
    private final Routes mRoutes = new Routes();
    private final HttpServer mServer;
    private final JsonArray mPlaces;
    private final JsonArray mStations;

    public GoogleServer() throws IOException {
        JsonObject google = Core.readSeed().getAsJsonObject("google");
        mPlaces = google.getAsJsonArray("places");
        mStations = google.getAsJsonArray("gas_stations");
        mServer = mRoutes.listen();
        mRoutes.get("geocode/json", this::geocode);
        mRoutes.get("place/nearbysearch/json", this::nearbySearch);
    }

    public GoogleServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return mRoutes.url();
    }

    private static Reply status(String status, JsonObject o) {
        o.addProperty("status", status);
        if (!o.has("results")) o.add("results", new JsonArray());
        if (status.equals("REQUEST_DENIED")) o.addProperty("error_message", "You must use an API key to authenticate each request.");
        return Reply.json(o);
    }

    /** "lat,lng" as two doubles, or null. */
    private static double[] latLng(String s) {
        try {
            String[] parts = s.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat, double lng, JsonObject place) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /** The place of the list nearest to the point, or null when the list is empty. */
    static JsonObject nearest(JsonArray places, double lat, double lng) {
        JsonObject nearest = null;
        for (JsonElement e : places)
            if (nearest == null || distance(lat, lng, e.getAsJsonObject()) < distance(lat, lng, nearest)) nearest = e.getAsJsonObject();
        return nearest;
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.get("lat").getAsDouble());
        location.addProperty("lng", place.get("lng").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private Reply geocode(Req req) {
        if (req.query("key") == null || req.query("key").isEmpty()) return status("REQUEST_DENIED", new JsonObject());
        double[] at = latLng(String.valueOf(req.query("latlng")));
        if (at == null) return status("INVALID_REQUEST", new JsonObject());
        JsonObject nearest = nearest(mPlaces, at[0], at[1]);
        if (nearest == null) return status("ZERO_RESULTS", new JsonObject());
        // Each result carries only formatted_address and geometry, and there is only ever one
        // result, whereas Google's reverse geocoding returns several results, each with fields
        // such as place_id, address_components and types.
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", nearest.get("address").getAsString());
        result.add("geometry", geometry(nearest));
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject o = new JsonObject();
        o.add("results", results);
        return status("OK", o);
    }

    private Reply nearbySearch(Req req) {
        if (req.query("key") == null || req.query("key").isEmpty()) return status("REQUEST_DENIED", new JsonObject());
        // A page token carries the search it continues: "lat,lng|radius|type|offset".
        String search = req.query("location") + "|" + req.query("radius") + "|" + req.query("type") + "|0";
        if (req.query("pagetoken") != null) {
            try {
                // The token is the Base64 of the search itself, so it works at once and can be
                // decoded, unlike Google, whose tokens are opaque and become valid only after a
                // short delay.
                search = new String(Base64.getUrlDecoder().decode(req.query("pagetoken")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return status("INVALID_REQUEST", new JsonObject());
            }
        }
        String[] parts = search.split("\\|", -1);
        double[] at = parts.length == 4 ? latLng(parts[0]) : null;
        double radius;
        int offset;
        try {
            radius = Double.parseDouble(parts[1]);
            offset = Integer.parseInt(parts[3]);
        } catch (RuntimeException e) {
            return status("INVALID_REQUEST", new JsonObject());
        }
        if (at == null || radius <= 0) return status("INVALID_REQUEST", new JsonObject());
        List<JsonObject> found = new ArrayList<>();
        // Any type other than gas_station gives ZERO_RESULTS here, whereas Google searches for the
        // type asked for.
        if (parts[2].equals("null") || parts[2].equals("gas_station"))
            for (JsonElement e : mStations)
                if (distance(at[0], at[1], e.getAsJsonObject()) <= radius) found.add(e.getAsJsonObject());
        found.sort(Comparator.comparingDouble(p -> distance(at[0], at[1], p)));
        if (found.isEmpty()) return status("ZERO_RESULTS", new JsonObject());
        JsonArray results = new JsonArray();
        // Pages hold PAGE_SIZE (3) results here, where Google's nearby search returns up to 20 a
        // page.
        for (JsonObject station : found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE_SIZE, found.size()))) {
            JsonObject result = new JsonObject();
            result.addProperty("name", station.get("name").getAsString());
            result.addProperty("vicinity", station.get("vicinity").getAsString());
            result.add("geometry", geometry(station));
            JsonArray types = new JsonArray();
            types.add("gas_station");
            result.add("types", types);
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        if (offset + PAGE_SIZE < found.size()) {
            String next = parts[0] + "|" + parts[1] + "|" + parts[2] + "|" + (offset + PAGE_SIZE);
            o.addProperty("next_page_token", Base64.getUrlEncoder().encodeToString(next.getBytes(StandardCharsets.UTF_8)));
        }
        return status("OK", o);
    }
}
