/*
 * Checks two secure settings: the global accessibility switch must equal 1, and then the
 * colon-separated list of enabled services must hold this package's
 * AutoInstallAccessibilityService component, compared without regard to case.
 */
package com.jalvono.utils;

import android.content.Context;
import android.provider.Settings;

import com.jalvono.service.AutoInstallAccessibilityService;

/**
 * Tells whether the auto-install accessibility service of this app is switched on.
 */
public class AccessibilityUtils {

    public static boolean isAccessibilitySettingsOn(Context context) {
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The component name in the package/class form that the enabled-services list uses.
        String service = context.getPackageName() + "/" + AutoInstallAccessibilityService.class.getName();
        // A missing list means no service is enabled, so the result is false.
        if (services != null) {
            for (String s : services.split(":")) {
                if (s.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }
        return false;
    }
}
