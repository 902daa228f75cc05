/*
 * Stand-in for the watch host app's extension util library, which no registry serves: reads the
 * host's launching intent.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.Intent;

public class ExtensionUtils {

    /** Extra of the host's launching intent: false when the host keeps no event history. */
    public static final String EXTRA_SUPPORTS_HISTORY = "supports_history";

    public static boolean supportsHistory(Intent intent) {
        return intent.getBooleanExtra(EXTRA_SUPPORTS_HISTORY, true);
    }
}
