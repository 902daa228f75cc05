/*
 * Stand-in for the watch host app's extension util library, which no registry serves: looks up this
 * extension's sources and deletes their events in the host's notification store.
 */
package com.sonyericsson.extras.liveware.extension.util.notification;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.sonyericsson.extras.liveware.aef.notification.NotificationSW;

public class NotificationUtil {

    /** The _id of this extension's source registered under that extension-specific id, or -1. */
    public static long getSourceId(Context context, String extensionSpecificId) {
        Cursor cursor = context.getContentResolver().query(NotificationSW.Source.URI, new String[] {"_id"},
                "extension_specific_id = ? AND packageName = ?",
                new String[] {extensionSpecificId, context.getPackageName()}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the events of all this extension's sources: their number, or -1 when the host can't be reached. */
    public static int deleteAllEvents(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(NotificationSW.Event.URI);
        if (client == null) {
            return -1;
        }
        try {
            return client.delete(NotificationSW.Event.URI, "sourceId IN (SELECT _id FROM source WHERE packageName = ?)",
                    new String[] {context.getPackageName()});
        } catch (RemoteException e) {
            return -1;
        } finally {
            client.close();
        }
    }
}
