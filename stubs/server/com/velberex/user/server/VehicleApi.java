package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's vehicle endpoints (api.VehicleService): the vehicle types with their
 * brands, models and capacities from seed.json "vehicle_types" (bike first, then cab, whose type id
 * is 1; capacity 1 is a bike, 2 a car), each user's own vehicles, and the insurance applications
 * (insurance/create/ of api.VelbeRexService).
 */
public final class VehicleApi implements Routes.Area {
    /** User id to the user's vehicles as the app's MyVehicle: id, number, model{id, name, capacity, brand{id, name, vehicle}}. */
    public final Map<Integer, List<JsonObject>> vehicles = new HashMap<>();
    /** User id to the insurance applications sent: id, vehicle, manufacture_year, is_expired. */
    public final Map<Integer, List<JsonObject>> insurance = new HashMap<>();
    /** Model id to the model as a MyVehicle nests it. */
    public final Map<Integer, JsonObject> models = new LinkedHashMap<>();
    private final Core c;

    VehicleApi(Core core) {
        c = core;
        for (JsonElement t : c.seed.getAsJsonArray("vehicle_types")) {
            JsonObject vehicle = new JsonObject();
            vehicle.add("id", t.getAsJsonObject().get("id"));
            vehicle.add("name", t.getAsJsonObject().get("name"));
            for (JsonElement b : t.getAsJsonObject().getAsJsonArray("brands")) {
                JsonObject brand = new JsonObject();
                brand.add("id", b.getAsJsonObject().get("id"));
                brand.add("name", b.getAsJsonObject().get("name"));
                brand.add("vehicle", vehicle);
                for (JsonElement m : b.getAsJsonObject().getAsJsonArray("models")) {
                    JsonObject model = m.getAsJsonObject().deepCopy();
                    model.add("brand", brand);
                    models.put(model.get("id").getAsInt(), model);
                }
            }
        }
    }

    @Override
    public void register(Routes r) {
        r.get("vehicles/app/list/vehicle-type/", req -> {
            c.user(req);
            return Reply.json(c.seed.getAsJsonArray("vehicle_types"));
        });
        r.get("vehicles/list/create/my-vehicles/", req -> {
            JsonArray list = new JsonArray();
            vehicles.getOrDefault(c.user(req).id, List.of()).forEach(list::add);
            return Reply.json(list);
        });
        r.post("vehicles/list/create/my-vehicles/", this::createVehicle);
        r.put("vehicles/update/my-vehicle/{id}/", this::updateVehicle);
        r.delete("vehicles/delete/my-vehicle/{id}/", req -> {
            List<JsonObject> mine = vehicles.getOrDefault(c.user(req).id, new ArrayList<>());
            mine.remove(own(mine, req.intParam("id")));
            return Reply.noContent();
        });
        r.post("insurance/create/", this::buyInsurance);
    }

    /** The user's vehicle of that id; 404 {"detail"} when the user has none such. */
    private static JsonObject own(List<JsonObject> mine, int id) {
        for (JsonObject vehicle : mine)
            if (vehicle.get("id").getAsInt() == id) return vehicle;
        throw Reply.detail(404, "Not found.");
    }

    /** Checks model_id and number against the user's other vehicles and fills the vehicle from them. */
    private JsonObject fill(JsonObject vehicle, JsonObject b, List<JsonObject> mine) {
        JsonElement modelId = b.get("model_id");
        JsonObject model = modelId == null || modelId.isJsonNull() ? null : models.get(modelId.getAsInt());
        if (model == null) throw Reply.fieldError("model_id", "Invalid pk \"" + modelId + "\" - object does not exist.");
        String number = str(b, "number");
        if (number == null) throw Reply.fieldError("number", "This field may not be blank.");
        String key = number.replaceAll("\\s+", "").toUpperCase();
        for (JsonObject other : mine)
            if (other.get("id").getAsInt() != vehicle.get("id").getAsInt() && other.get("number").getAsString().replaceAll("\\s+", "").toUpperCase().equals(key))
                throw Reply.fieldError("number", "You have already added a vehicle with this number.");
        vehicle.addProperty("number", number.toUpperCase());
        vehicle.add("model", model);
        return vehicle;
    }

    private Reply createVehicle(Req req) {
        User user = c.user(req);
        List<JsonObject> mine = vehicles.computeIfAbsent(user.id, k -> new ArrayList<>());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", c.nextId());
        mine.add(fill(vehicle, req.json(), mine));
        return Reply.json(201, vehicle);
    }

    private Reply updateVehicle(Req req) {
        List<JsonObject> mine = vehicles.getOrDefault(c.user(req).id, new ArrayList<>());
        JsonObject vehicle = own(mine, req.intParam("id"));
        // Checked on a copy, so a refused change leaves the vehicle as it was.
        JsonObject changed = fill(vehicle.deepCopy(), req.json(), mine);
        vehicle.add("number", changed.get("number"));
        vehicle.add("model", changed.get("model"));
        return Reply.json(vehicle);
    }

    private Reply buyInsurance(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        int vehicle = b.has("vehicle") ? b.get("vehicle").getAsInt() : 0;
        if (vehicles.getOrDefault(user.id, List.of()).stream().noneMatch(v -> v.get("id").getAsInt() == vehicle))
            throw Reply.fieldError("vehicle", "Invalid pk \"" + vehicle + "\" - object does not exist.");
        int year = b.has("manufacture_year") ? b.get("manufacture_year").getAsInt() : 0;
        if (year < 1900 || year > Year.now().getValue())
            throw Reply.fieldError("manufacture_year", "Enter a manufacture year between 1900 and " + Year.now().getValue() + ".");
        JsonObject application = new JsonObject();
        application.addProperty("id", c.nextId());
        application.addProperty("vehicle", vehicle);
        application.addProperty("manufacture_year", year);
        application.addProperty("is_expired", b.has("is_expired") && b.get("is_expired").getAsBoolean());
        insurance.computeIfAbsent(user.id, k -> new ArrayList<>()).add(application);
        return Reply.json(201, application);
    }
}
