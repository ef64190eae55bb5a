package com.velberex.user.helper;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers: the device id sent as "client", and the server's created_on timestamps.
 */
public class Utils {
    // The server sends created_on as ISO-8601, e.g. 2019-03-04T10:15:30.123456+05:30 or ...Z
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy, hh:mm a";

    /**
     * The wlan0 hardware address, or a fixed placeholder when the device does not tell it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = network.getHardwareAddress();
                if (mac == null) break;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) builder.append(String.format("%02X:", b));
                if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
                return builder.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Formats a server timestamp for display; anything it cannot parse comes back unchanged.
     */
    public static String getBookedDate(String raw) {
        if (raw == null || raw.length() < 19) return raw;
        try {
            SimpleDateFormat server = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
            Date date = server.parse(raw.substring(0, 19));
            return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return raw;
        }
    }

    /**
     * Now, in the server's created_on format.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(new Date());
    }
}
