package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's service booking endpoints (api.VelbeRexService): service categories
 * and sub-categories for a vehicle capacity and a type (1 emergency, 2 general, 3 clean and wash)
 * with the number of vendors offering them, the providers of a sub-category near a point in the
 * three modes (1 pickup, 2 door step, 3 walk-in), and the booking of one of them with photos.
 *
 * Seed: "service_categories" (id, type, name, capacities [capacity ids], sub_categories [id, name])
 * and "service_providers" (the provider's user: id, first_name, username, profile_pic; its place
 * lat, lng; rating; services [id, sub_category, cost, modes, description]). A provider's service id
 * is the ServiceProvider id the app gets and books with.
 */
public final class BookingApi implements Routes.Area {
    /** How far from the point sent a provider is listed, in metres. */
    static final double RADIUS = 20_000;

    /**
     * Bookings go to ServiceOrderApi's serviceOrders (the ongoing and completed lists), in the JSON
     * shape of model/ServiceOrder: id, otp (null until accepted), created_on, status (1 pending),
     * cost, latitude, longitude, address, description, service_guy (the provider's user), vehicle (the
     * user's vehicle as VehicleApi keeps it, or {"id"} alone when it is not there), is_paid,
     * payment_enabled, tagged_object{tagged_service{id, service{name, category{id, name}}}}, rating,
     * images [{id, image}]; plus "customer" (the user's id), "type" (1 emergency, 2 general, 3 clean
     * and wash) and "service_type" (1 pickup, 2 door step, 3 walk-in).
     */

    private final Core c;
    private final ServiceOrderApi mServiceOrders;
    private final VehicleApi mVehicles;

    BookingApi(Core core, ServiceOrderApi serviceOrders, VehicleApi vehicles) {
        c = core;
        mServiceOrders = serviceOrders;
        mVehicles = vehicles;
    }

    @Override
    public void register(Routes r) {
        r.get("services/list/service-categories/{id}/", this::categories);
        r.get("services/list/service-subcategories/{id}/", this::subCategories);
        r.post("services/list/service-providers/{id}/", this::providers);
        r.post("services/create/services-booking/{id}/", this::book);
    }

    private static int type(Req req) {
        try {
            return Integer.parseInt(String.valueOf(req.query("type")));
        } catch (NumberFormatException e) {
            throw Reply.fieldError("type", "A valid integer is required.");
        }
    }

    private Iterable<JsonElement> categories() {
        return c.seed.getAsJsonArray("service_categories");
    }

    /** Ids of the providers offering any of the sub-categories. */
    private Set<Integer> vendors(Set<Integer> subCategories) {
        Set<Integer> vendors = new LinkedHashSet<>();
        for (JsonElement p : c.seed.getAsJsonArray("service_providers"))
            for (JsonElement s : p.getAsJsonObject().getAsJsonArray("services"))
                if (subCategories.contains(s.getAsJsonObject().get("sub_category").getAsInt()))
                    vendors.add(p.getAsJsonObject().get("id").getAsInt());
        return vendors;
    }

    private static JsonObject item(JsonObject o, int count) {
        JsonObject item = new JsonObject();
        item.add("id", o.get("id"));
        item.add("name", o.get("name"));
        item.addProperty("count", count);
        return item;
    }

    private Reply categories(Req req) {
        c.user(req);
        int capacity = req.intParam("id"), type = type(req);
        JsonArray list = new JsonArray();
        for (JsonElement e : categories()) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("type").getAsInt() != type) continue;
            boolean fits = false;
            for (JsonElement id : category.getAsJsonArray("capacities")) fits |= id.getAsInt() == capacity;
            if (!fits) continue;
            Set<Integer> subs = new LinkedHashSet<>();
            for (JsonElement s : category.getAsJsonArray("sub_categories")) subs.add(s.getAsJsonObject().get("id").getAsInt());
            list.add(item(category, vendors(subs).size()));
        }
        return Reply.json(list);
    }

    /** The category of that id and type; 404 {"detail"} when there is none such. */
    private JsonObject category(int id, int type) {
        for (JsonElement e : categories())
            if (e.getAsJsonObject().get("id").getAsInt() == id && e.getAsJsonObject().get("type").getAsInt() == type)
                return e.getAsJsonObject();
        throw Reply.detail(404, "Not found.");
    }

    private Reply subCategories(Req req) {
        c.user(req);
        JsonArray list = new JsonArray();
        for (JsonElement s : category(req.intParam("id"), type(req)).getAsJsonArray("sub_categories"))
            list.add(item(s.getAsJsonObject(), vendors(Set.of(s.getAsJsonObject().get("id").getAsInt())).size()));
        return Reply.json(list);
    }

    /** The category holding the sub-category of that id and type, or null. */
    private JsonObject categoryOf(int subCategory, int type) {
        for (JsonElement e : categories())
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sub_categories"))
                if (s.getAsJsonObject().get("id").getAsInt() == subCategory && e.getAsJsonObject().get("type").getAsInt() == type)
                    return e.getAsJsonObject();
        return null;
    }

    private static double coordinate(String value, String field) {
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw Reply.fieldError(field, "A valid number is required.");
        }
    }

    /** The app's User for a provider: id, first_name, username, email, user_profile{profile_pic}. */
    private JsonObject providerUser(JsonObject provider) {
        JsonObject profile = new JsonObject();
        profile.addProperty("profile_pic", c.abs(str(provider, "profile_pic")));
        JsonObject user = new JsonObject();
        user.add("id", provider.get("id"));
        user.add("first_name", provider.get("first_name"));
        user.add("username", provider.get("username"));
        user.add("email", null);
        user.add("user_profile", profile);
        return user;
    }

    private Reply providers(Req req) {
        c.user(req);
        int subCategory = req.intParam("id"), type = type(req);
        if (categoryOf(subCategory, type) == null) throw Reply.detail(404, "Not found.");
        JsonObject b = req.json();
        double lat = coordinate(str(b, "latitude"), "latitude"), lng = coordinate(str(b, "longitude"), "longitude");
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement p : c.seed.getAsJsonArray("service_providers")) {
            JsonObject provider = p.getAsJsonObject();
            double distance = GoogleServer.distance(lat, lng, provider);
            if (distance > RADIUS) continue;
            for (JsonElement s : provider.getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject();
                if (service.get("sub_category").getAsInt() != subCategory) continue;
                JsonObject o = new JsonObject();
                o.add("id", service.get("id"));
                o.add("user", providerUser(provider));
                o.add("rating", provider.get("rating"));
                o.add("cost", service.get("cost"));
                o.addProperty("distance", Math.round(distance));
                o.add("description", service.get("description"));
                o.add("modes", service.get("modes"));
                near.add(o);
            }
        }
        near.sort(Comparator.comparingLong(o -> o.get("distance").getAsLong()));
        JsonObject o = new JsonObject();
        o.add("pickup", mode(near, 1));
        o.add("direct", mode(near, 2));
        o.add("walkin", mode(near, 3));
        return Reply.json(o);
    }

    private static JsonArray mode(List<JsonObject> providers, int mode) {
        JsonArray list = new JsonArray();
        for (JsonObject provider : providers)
            for (JsonElement m : provider.getAsJsonArray("modes"))
                if (m.getAsInt() == mode) {
                    JsonObject o = provider.deepCopy();
                    o.remove("modes");
                    list.add(o);
                }
        return list;
    }

    /** The user's vehicle of that id as VehicleApi keeps it, or {"id"} alone. */
    private JsonObject vehicle(User user, int id) {
        for (JsonObject vehicle : mVehicles.vehicles.getOrDefault(user.id, List.of()))
            if (vehicle.get("id").getAsInt() == id) return vehicle.deepCopy();
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", id);
        return vehicle;
    }

    /** The address of the seed's known place nearest to the point, as the Google stand-in answers it. */
    private String address(double lat, double lng) {
        JsonObject nearest = GoogleServer.nearest(c.seed.getAsJsonObject("google").getAsJsonArray("places"), lat, lng);
        return nearest == null ? null : str(nearest, "address");
    }

    private Reply book(Req req) {
        User user = c.user(req);
        int id = req.intParam("id"), type = type(req);
        int mode;
        try {
            mode = Integer.parseInt(String.valueOf(req.query("service_type")));
        } catch (NumberFormatException e) {
            throw Reply.fieldError("service_type", "A valid integer is required.");
        }
        JsonObject provider = null, service = null;
        for (JsonElement p : c.seed.getAsJsonArray("service_providers"))
            for (JsonElement s : p.getAsJsonObject().getAsJsonArray("services"))
                if (s.getAsJsonObject().get("id").getAsInt() == id) {
                    provider = p.getAsJsonObject();
                    service = s.getAsJsonObject();
                }
        JsonObject category = service == null ? null : categoryOf(service.get("sub_category").getAsInt(), type);
        if (category == null) throw Reply.detail(404, "Not found.");
        boolean offered = false;
        for (JsonElement m : service.getAsJsonArray("modes")) offered |= m.getAsInt() == mode;
        if (!offered) throw Reply.nonField("This provider does not offer the service in that mode.");
        Req.Form form = req.form();
        int vehicle;
        try {
            vehicle = Integer.parseInt(String.valueOf(form.fields.get("vehicle")).trim());
        } catch (NumberFormatException e) {
            throw Reply.fieldError("vehicle", "A valid integer is required.");
        }
        double lat = coordinate(form.fields.get("latitude"), "latitude"), lng = coordinate(form.fields.get("longitude"), "longitude");

        JsonObject serviceCategory = new JsonObject();
        serviceCategory.add("id", category.get("id"));
        serviceCategory.add("name", category.get("name"));
        JsonObject tagged = new JsonObject();
        tagged.add("id", service.get("sub_category"));
        JsonObject named = new JsonObject();
        for (JsonElement s : category.getAsJsonArray("sub_categories"))
            if (s.getAsJsonObject().get("id").equals(service.get("sub_category"))) named.add("name", s.getAsJsonObject().get("name"));
        named.add("category", serviceCategory);
        tagged.add("service", named);
        JsonObject taggedObject = new JsonObject();
        taggedObject.add("tagged_service", tagged);
        JsonArray images = new JsonArray();
        for (Req.Upload upload : form.files.getOrDefault("images", List.of())) {
            JsonObject image = new JsonObject();
            image.addProperty("id", c.nextId());
            image.addProperty("image", c.abs(c.save(upload)));
            images.add(image);
        }

        JsonObject o = new JsonObject();
        o.addProperty("id", c.nextId());
        o.add("otp", null);
        o.addProperty("created_on", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        o.addProperty("status", 1);
        o.add("cost", service.get("cost"));
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        o.addProperty("address", address(lat, lng));
        o.addProperty("description", form.fields.getOrDefault("description", ""));
        o.add("service_guy", providerUser(provider));
        o.add("vehicle", vehicle(user, vehicle));
        o.addProperty("is_paid", false);
        o.addProperty("payment_enabled", false);
        o.add("tagged_object", taggedObject);
        o.add("rating", null);
        o.add("images", images);
        o.addProperty("customer", user.id);
        o.addProperty("type", type);
        o.addProperty("service_type", mode);
        mServiceOrders.serviceOrders.put(o.get("id").getAsInt(), o);
        JsonObject data = new JsonObject();
        data.addProperty("data", "Your booking has been placed with " + str(provider, "first_name") + ".");
        return Reply.json(201, data);
    }
}
