package com.gallavo;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.aef.notification.NotificationSW;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

/**
 * Takes the host's registration request and adds this extension's notification source to the
 * host's source table, unless it is already there.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking first keeps a single source row for this id and package. A repeated
        // registration request adds nothing, and JobsTest registers twice and expects one row.
        if (NotificationUtil.getSourceId(context, "EXTENSION_SPECIFIC_ID_SAMPLE_NOTIFICATION") == -1) {
            ContentValues values = new ContentValues();
            values.put("extension_specific_id", "EXTENSION_SPECIFIC_ID_SAMPLE_NOTIFICATION");
            values.put("packageName", context.getPackageName());
            context.getContentResolver().insert(NotificationSW.Source.URI, values);
        }
    }
}
