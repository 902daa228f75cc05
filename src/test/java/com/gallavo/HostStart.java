package com.gallavo;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import com.sonyericsson.extras.liveware.aef.notification.HostNotificationStore;
import com.sonyericsson.extras.liveware.aef.notification.NotificationSW;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The program's start (README): the settings screen run in Robolectric, its host here, as the watch
 * host app opens it on a phone with the launcher apps Chat and Correo. It installs the host's
 * notification store stand-in, sends the host's registration request, opens the screen with the
 * host's intent (-Dhistory=false: a host that keeps no history; -Dservice=enabled: the accessibility
 * service switched on) and prints its rows and what shows. -Dclick=a,b,... then does, in turn: a row
 * by its key, a dialog button (ok, yes, no), a list item by number, or notify:App, a notification of
 * that app to NotificationService; after each it prints the dialog, toast, started activity and the
 * host's events.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    /** The AsyncTasks' background thread; each step runs what they queued. */
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    /**
     * Without this, the store's URIs resolve to no provider. clearWithoutHostToastsFailure relies
     * on that.
     */
    static void installHost() {
        Robolectric.setupContentProvider(HostNotificationStore.class, NotificationSW.AUTHORITY);
    }

    /** Sends the host's registration request. */
    static void register() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(NotificationSW.ACTION_REGISTER));
        // Idling the main looper delivers the broadcast to ExtensionReceiver before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a launcher app with that label, in the package "com." + the label in lower case. */
    static void installApp(String label) {
        // For "Chat" the package is "com.chat", the same form click builds for notify:Chat.
        ComponentName main = new ComponentName("com." + label.toLowerCase(), "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The label goes on the application info, where NotificationService reads it through
        // getApplicationLabel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main)
                .applicationInfo.nonLocalizedLabel = label;
        // The MAIN and LAUNCHER filter is what makes the app count as a launcher app. JobsTest
        // expects it to appear in the blacklist dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Enables NotificationService, its AccessibilityServiceInfo built from the manifest's service entry. */
    static void enableService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_META_DATA brings the service entry's meta-data, from which AccessibilityServiceInfo
        // reads its settings.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(app.getPackageManager().resolveService(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA), app);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    static SamplePreferenceActivity open(boolean history) {
        // This is set before the activity is built, so its AsyncTasks go to BACKGROUND and run
        // only when a step calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        return Robolectric.buildActivity(SamplePreferenceActivity.class,
                new Intent().putExtra(ExtensionUtils.EXTRA_SUPPORTS_HISTORY, history)).setup().get();
    }

    /** Does one step of -Dclick and returns the dialog shown last. */
    static AlertDialog click(SamplePreferenceActivity screen, String step) {
        // The dialog is taken before the step, because ok, yes, no and numbers act on the dialog
        // showing now. These steps need one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (step.equals("ok") || step.equals("yes")) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (step.equals("no")) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (step.matches("\\d+")) {
            // A number is an item position in the dialog's list, from 0, so "0" is the first app.
            dialog.getListView().performItemClick(null, Integer.parseInt(step), 0);
        } else if (step.startsWith("notify:")) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setPackageName("com." + step.substring(7).toLowerCase());
            event.getText().add("Hola");
            // Each notify step builds a new service instance.
            Robolectric.setupService(NotificationService.class).onAccessibilityEvent(event);
        } else {
            screen.findPreference(step).performClick(screen.getPreferenceScreen());
        }
        // The order matters. The first idle runs the click's handlers, which may queue background
        // work. runAll runs that work, and the second idle delivers its results, such as toasts
        // and dialogs, on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        BACKGROUND.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Cursor events() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(NotificationSW.Event.URI, null, null, null, null);
    }

    @Test
    public void start() throws Exception {
        installHost();
        register();
        installApp("Chat");
        installApp("Correo");
        if ("enabled".equals(System.getProperty("service"))) {
            enableService();
        }
        // History is on unless -Dhistory=false is given.
        SamplePreferenceActivity screen = open(!"false".equals(System.getProperty("history")));
        PreferenceScreen rows = screen.getPreferenceScreen();
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            System.out.println("row " + rows.getPreference(i).getKey() + ": " + rows.getPreference(i).getTitle());
        }
        print(screen);
        // Without -Dclick the split gives one empty step; empty steps are skipped.
        for (String step : System.getProperty("click", "").split(",")) {
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                click(screen, step);
                print(screen);
            }
        }
    }

    private static void print(SamplePreferenceActivity screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog stays the latest after it closes, so isShowing keeps a dismissed one
        // from printing again.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
            ListView list = dialog.getListView();
            for (int i = 0; list != null && i < list.getCount(); i++) {
                System.out.println("  " + i + (list.isItemChecked(i) ? " [x] " : " [ ] ") + list.getItemAtPosition(i));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // The reset makes each step print only its own toast.
            ShadowToast.reset();
        }
        // getNextStartedActivity takes the intent off the queue, so each started activity prints
        // once.
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getAction());
        }
        Cursor events = events();
        while (events.moveToNext()) {
            System.out.println("event: " + events.getString(events.getColumnIndex("display_name")) + " | "
                    + events.getString(events.getColumnIndex("message")));
        }
        events.close();
    }
}
