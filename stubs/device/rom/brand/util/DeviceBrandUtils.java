/*
 * Stand-in for the device-brand helper library (device.rom.brand.util), which no registry here
 * serves: reads the brand and manufacturer from android.os.Build.
 */
package device.rom.brand.util;

import android.os.Build;

public class DeviceBrandUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** True when the brand or the manufacturer is the given name, ignoring case. */
    public static boolean isMatch(String brand, String manufacturer, String name) {
        return name.equalsIgnoreCase(brand) || name.equalsIgnoreCase(manufacturer);
    }
}
