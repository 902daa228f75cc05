/*
 * Drives the settings screen and the notification service with the HostStart helpers and the same
 * click steps the start uses. It then checks the dialogs, toasts, started activities, the
 * blacklist table and the stub host store's rows. Each test gets a fresh Robolectric application,
 * so the host store exists only where installHost runs, and the source only after register.
 */
package com.gallavo;

import static com.gallavo.HostStart.click;
import static com.gallavo.HostStart.events;
import static com.gallavo.HostStart.installHost;
import static com.gallavo.HostStart.open;
import static com.gallavo.HostStart.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.Settings;

import com.sonyericsson.extras.liveware.aef.notification.NotificationSW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test per job of ../shared/jobs.md, through the screen and the service as the start runs them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Reads any column as text. SQLite converts stored integers, so readStatus 0 comes back as "0"
     * and ids compare as strings.
     */
    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    @Test
    public void screenShowsItsRowsAndDropsClearWithoutHistory() {
        SamplePreferenceActivity screen = open(true);
        // With history there are five rows and clear is second. Without history only that row goes
        // away.
        assertEquals(5, screen.getPreferenceScreen().getPreferenceCount());
        assertEquals("clear", screen.getPreferenceScreen().getPreference(1).getKey());
        screen = open(false);
        assertEquals(4, screen.getPreferenceScreen().getPreferenceCount());
        assertNull(screen.findPreference("clear"));
    }

    @Test
    public void readMeShowsItsTextAndOkClosesIt() {
        SamplePreferenceActivity screen = open(true);
        AlertDialog dialog = click(screen, "read_me");
        assertEquals(screen.getString(R.string.preference_option_read_me_txt), shadowOf(dialog).getMessage());
        click(screen, "ok");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearDeletesTheEventsOnYesOnly() {
        installHost();
        register();
        SamplePreferenceActivity screen = open(true);
        click(screen, "notification_test");
        // The notification_test click publishes one event. Answering no must keep it; only yes
        // deletes it and toasts success.
        click(screen, "clear");
        click(screen, "no");
        assertEquals(1, events().getCount());
        click(screen, "clear");
        click(screen, "yes");
        assertEquals(0, events().getCount());
        assertEquals(screen.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearWithoutHostToastsFailure() {
        // No provider is installed here, so the stub's deleteAllEvents gets no client and returns
        // -1, and the screen must show the failure toast.
        SamplePreferenceActivity screen = open(true);
        click(screen, "clear");
        click(screen, "yes");
        assertEquals(screen.getString(R.string.clear_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTestPublishesOnceRegistered() {
        installHost();
        SamplePreferenceActivity screen = open(true);
        click(screen, "notification_test");
        // Before register there is no source, so getSourceId gives -1 and nothing is published.
        assertEquals(0, events().getCount());
        register();
        // The second request must find the existing source and add no duplicate, so exactly one
        // source row remains.
        register();
        Cursor source = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NotificationSW.Source.URI, null, null, null, null);
        assertEquals(1, source.getCount());
        click(screen, "notification_test");
        Cursor event = events();
        assertEquals(1, event.getCount());
        event.moveToFirst();
        source.moveToFirst();
        assertEquals("Prueba de conexion", column(event, "display_name"));
        assertEquals("OK", column(event, "message"));
        assertEquals("0", column(event, "readStatus"));
        assertEquals(column(source, "_id"), column(event, "sourceId"));
    }

    @Test
    public void blacklistStoresCheckedAppsAndShowsThemLater() {
        HostStart.installApp("Chat");
        SamplePreferenceActivity screen = open(true);
        AlertDialog dialog = click(screen, "blacklist");
        assertEquals("Chat", dialog.getListView().getItemAtPosition(0));
        // Chat is the only installed launcher app and so list item 0. Checking it stores its label
        // in the blacklist table.
        click(screen, "0");
        Cursor stored = new bbdd(screen).leerAppsListaNegra();
        assertTrue(stored.moveToFirst());
        assertEquals("Chat", stored.getString(1));

        // A new screen reads the stored list back and shows Chat checked. Clicking it again must
        // remove the row.
        screen = open(true);
        assertTrue(click(screen, "blacklist").getListView().isItemChecked(0));
        click(screen, "0");
        assertEquals(0, new bbdd(screen).leerAppsListaNegra().getCount());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        assertEquals("Notificador SmartWatch 1.0", shadowOf(click(open(true), "about")).getMessage());
    }

    @Test
    public void warningShowsUntilTheServiceIsEnabled() throws Exception {
        SamplePreferenceActivity screen = open(true);
        // Without an enabled service, opening shows the warning. click presses its ok button and
        // returns the same dialog, and ok starts the accessibility settings screen.
        assertEquals(screen.getString(R.string.Adver_text), shadowOf(click(screen, "ok")).getMessage());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        HostStart.enableService();
        // The reset leaves getLatestDialog to see only dialogs from the next open, and with the
        // service enabled none appears.
        ShadowDialog.reset();
        open(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceSendsNotificationsOfAppsOutsideTheBlacklist() {
        installHost();
        register();
        HostStart.installApp("Chat");
        HostStart.installApp("Correo");
        SamplePreferenceActivity screen = open(true);
        // The blacklist holds labels. notify:Chat sends package com.chat, which the service maps
        // to the label Chat and drops. Correo is not listed, so its event arrives with the
        // helper's text Hola.
        new bbdd(screen).insertarAPPListaNegra(0, "Chat");
        click(screen, "notify:Chat");
        assertEquals(0, events().getCount());
        click(screen, "notify:Correo");
        Cursor event = events();
        assertTrue(event.moveToFirst());
        assertEquals("Correo", column(event, "display_name"));
        assertEquals("Hola", column(event, "message"));
    }
}
