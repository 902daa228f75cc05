/*
 * Forwards phone notifications to the watch. Each accessibility event's package is turned into its
 * app label, and the event is dropped if that label matches a stored blacklist row. Otherwise an
 * event row with the label and the event's text goes under this extension's source in the host
 * store. Until the registration receiver has added that source, events are logged and dropped.
 */
package com.gallavo;

import android.accessibilityservice.AccessibilityService;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.extras.liveware.aef.notification.NotificationSW;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

/**
 * Puts each phone notification on the watch as an event under this extension's source, with the
 * app's label and the notification's text, skipping the apps whose label is in the blacklist.
 */
public class NotificationService extends AccessibilityService {

    bbdd bd = new bbdd(this);

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        PackageManager pm = getPackageManager();
        // When the package is not installed the lookup fails, so the event continues under the raw
        // package name instead of a label.
        String app = event.getPackageName().toString();
        try {
            app = pm.getApplicationLabel(pm.getApplicationInfo(app, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("GallaVo", "App desconocida: " + app);
        }

        Cursor c1 = bd.leerAppsListaNegra();
        try {
            while (c1.moveToNext()) {
                // Each row's column 1 is compared exactly and case-sensitively with the label, so
                // an entry holding a package name never matches. The finally block also closes the
                // cursor on the early return.
                if (app.equals(c1.getString(1))) {
                    return;
                }
            }
        } finally {
            c1.close();
        }

        long sourceId = NotificationUtil.getSourceId(this, "EXTENSION_SPECIFIC_ID_SAMPLE_NOTIFICATION");
        if (sourceId == -1) {
            Log.e("GallaVo", "Failed to insert data");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("readStatus", false);
        values.put("display_name", app);
        // Text parts are joined with single spaces, so ["Hola", "Ana"] becomes "Hola Ana" and an
        // empty list gives an empty message.
        values.put("message", TextUtils.join(" ", event.getText()));
        values.put("personal", 1);
        values.put("publishedTime", System.currentTimeMillis());
        values.put("sourceId", sourceId);
        try {
            getContentResolver().insert(NotificationSW.Event.URI, values);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            Log.e("GallaVo", "Error al a\u00f1adir el evento", e);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
