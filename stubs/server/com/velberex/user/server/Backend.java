package com.velberex.user.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the app's backend, the REST API under api.ApiClient's base URL (system property
 * velberex.api.url). Runs in-process on 127.0.0.1 with a free port, state in memory (Core), one
 * class per area of the API adding its routes.
 *
 * Seeded demo user (seed.json "users"), already active: phone 9876543210, password demo1234
 * (email demo@velberex.example, own referral code VR2EX4).
 */
public final class Backend {
    public final Core core;
    private final Routes mRoutes = new Routes();
    private final HttpServer mServer;
    private final Map<Class<?>, Routes.Area> mAreas = new LinkedHashMap<>();

    public Backend() throws IOException {
        mServer = mRoutes.listen();
        core = new Core(mRoutes.url());
        add(core);
        add(new AuthApi(core));
        add(new HomeApi(core));
        add(new VehicleApi(core));
        add(new RewardApi(core));
        add(new CartApi(core));
        add(new OrderApi(core, area(RewardApi.class)));
        add(new ServiceOrderApi(core, area(RewardApi.class)));
        add(new NotificationApi(core));
        add(new ShopApi(core));
        add(new BookingApi(core, area(ServiceOrderApi.class), area(VehicleApi.class)));
        add(new AdApi(core));
        add(new ChatApi(core, area(AdApi.class)));
    }

    private void add(Routes.Area area) {
        mAreas.put(area.getClass(), area);
        area.register(mRoutes);
    }

    public Backend start() {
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

    /** The last OTP "sent" by SMS to the number, or null. */
    public String lastOtp(String phone) {
        synchronized (mRoutes) {
            return core.otps.get(phone);
        }
    }

    /** The area object of the given class, for tests that read its state. */
    public <T extends Routes.Area> T area(Class<T> type) {
        return type.cast(mAreas.get(type));
    }
}
