// Stand-in for the watch maker's SPP connector SDK (not served): holds the default service UUID.
package com.actions.ibluz.factory;

import java.util.UUID;

public class BluzDeviceFactory {
    private static UUID uuid;

    public static void setUUID(UUID serviceUuid) {
        uuid = serviceUuid;
    }

    public static UUID getUUID() {
        return uuid;
    }
}
