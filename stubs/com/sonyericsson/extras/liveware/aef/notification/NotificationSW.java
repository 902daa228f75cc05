/*
 * Stand-in for the watch host app's notification API, which no registry serves: the content URIs of
 * the host's notification store (kept here by HostNotificationStore) and its registration request.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

public class NotificationSW {

    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";

    /** Broadcast by the host to ask the extensions to register their sources. */
    public static final String ACTION_REGISTER = AUTHORITY + ".REGISTER";

    public static class Source {
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/source");
    }

    public static class Event {
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/event");
    }
}
