/*
 * Settings screen for a smartwatch notification extension: it loads the preference list and wires
 * each entry either to a managed dialog, routed by id through onCreateDialog to a builder method,
 * or to a direct action. The blacklist dialog lists launcher apps by label, pre-checks labels
 * already stored in bbdd, and writes each check or uncheck straight into that table. The clear
 * entry deletes the extension's events on a background task, and the test entry inserts one event
 * through the content resolver. Each onCreate also checks whether the app's accessibility service
 * is enabled and, if not, shows a prompt that leads to the system settings.
 */
package com.gallavo;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.aef.notification.NotificationSW;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

import java.util.List;

public class SamplePreferenceActivity extends PreferenceActivity {

    /** Dialog ids. */
    private static final int DIALOG_READ_ME = 1;

    private static final int DIALOG_CLEAR = 2;

    private static final int DIALOG_ABOUT = 3;

    private static final int DIALOG_ACTIVE_SERVICE = 4;

    private static final int DIALOG_APP_LIST = 5;


    /**
     * Built as a field initializer with the activity as context; the helper only opens the
     * database when one of its methods asks for a readable or writable connection, so creating it
     * here does no disk work.
     */
    bbdd bd = new bbdd(this);





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Preference preference = findPreference(getText(R.string.preference_key_read_me));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_READ_ME);
                return true;
            }
        });

        preference = findPreference(getString(R.string.preference_key_clear));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_CLEAR);
                return true;
            }
        });

        preference = findPreference(getString(R.string.preference_key_notification_test));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NotificationTest();
                return true;
            }
        });

        preference = findPreference(getString(R.string.preference_key_blacklist));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_APP_LIST);
                return true;
            }
        });

        preference = findPreference(getString(R.string.preference_key_about));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_ABOUT);
                return true;
            }
        });


        // The clear entry is dropped when the launching intent reports no history support, so its
        // listener set above can then never fire.
        if (!ExtensionUtils.supportsHistory(getIntent())) {
            preference = findPreference(getString(R.string.preference_key_clear));
            getPreferenceScreen().removePreference(preference);
        }

        // Runs on every onCreate, so the prompt appears each time the screen is created until the
        // service shows up as enabled.
        if(!isGallaVoServiceEnabled()){
            showDialog(DIALOG_ACTIVE_SERVICE);
        }



    }





    /**
     * The Activity's managed-dialog mechanism calls this the first time an id is shown and then
     * reuses the returned dialog, so content built here, such as the app list and its check marks,
     * reflects the state when it was first opened. An unknown id logs a warning and returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_READ_ME:
                dialog = createReadMeDialog();
                break;
            case DIALOG_CLEAR:
                dialog = createClearDialog();
                break;
            case DIALOG_ABOUT:
                dialog = AboutApp();
                break;
            case DIALOG_ACTIVE_SERVICE:
                dialog = ActiveServiceDialog();
                break;
            case DIALOG_APP_LIST:
                dialog = createAPPLISTDialog();
                break;
            default:
                Log.w("SampleNotificationExtension", "Not a valid dialog id: " + id);
        }
        return dialog;
    }



    private Dialog createReadMeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_option_read_me_txt)
                .setTitle(R.string.preference_option_read_me)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }



    /**
     * Only the positive button starts the deletion; the negative one just cancels, leaving stored
     * events untouched.
     */
    private Dialog createClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_option_clear_txt)
                .setTitle(R.string.preference_option_clear)
                .setIcon(android.R.drawable.ic_input_delete)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new ClearEventsTask().execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }



    /**
     * Builds the blacklist picker from every activity that answers MAIN with the LAUNCHER
     * category, shown by its application label, so an app with two launcher activities appears
     * twice under the same label.
     */
    private Dialog createAPPLISTDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> l = pm.queryIntentActivities(main, 0);

        // items[z] is the label of the z-th query result, and checkedItems uses the same indexes,
        // so both arrays stay aligned.
        String[] items = new String[l.size()];
        int i = 0;

        for (ResolveInfo rInfo : l){
            items[i] = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
            i++;
        }



        // Column 1 of this cursor is App, per the SELECT order in leerAppsListaNegra; changing
        // that column order breaks the match below.
        Cursor c1 = bd.leerAppsListaNegra();

        boolean[] checkedItems = new boolean[items.length];

        // Each stored label checks every list entry with an equal label; stored labels with no
        // matching launcher entry are ignored, and an empty table leaves everything unchecked.
        if (c1.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                String AppName = c1.getString(1);
                for(int z  = 0; z < items.length; z++){
                    if(items[z].equals(AppName)){
                        checkedItems[z] = true;
                    }
                }
            } while(c1.moveToNext());
        }
        c1.close();



        builder.setTitle(R.string.preference_option_blacklist)
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                        // Each toggle is saved at once: checking stores the list index as
                        // id_ListaNegra together with the label, and unchecking deletes every row
                        // whose App equals that label, whatever its id. For example, checking the
                        // fourth entry inserts (3, label).
                        if (isChecked) {
                            bd.insertarAPPListaNegra(item, items[item]);
                        } else if (!isChecked) {
                            bd.EliminarAPPListaNegra(items[item]);
                        }
                    }
                });

        return builder.create();
    }



    /**
     * Publishes one unread test event for the user to see on the watch. The source is looked up by
     * the extension-specific key; -1 means none is registered, so the method only logs and returns
     * without inserting.
     */
    private void NotificationTest(){

        String name = "Prueba de conexion";
        String message = "OK";
        String profileUri = null;
        long publishedTime = System.currentTimeMillis();

        long sourceId = NotificationUtil.getSourceId(this,
                "EXTENSION_SPECIFIC_ID_SAMPLE_NOTIFICATION");
        if (sourceId == -1) {
            Log.e("GallaVo", "Failed to insert data");
            return;
        } else {

            // Publish to the event table
            ContentValues values = new ContentValues();
            values.put("readStatus", false);
            values.put("display_name", name);
            values.put("message", message);
            // These keys are written under the column names the event table expects; the profile
            // image is left null and the published time is the current clock.
            values.put("personal", 1);
            values.put("profile_image_uri", profileUri);
            values.put("publishedTime", publishedTime);
            values.put("sourceId", sourceId);
            // All three failure types are logged and swallowed, so the user gets no on-screen sign
            // that the test event was not stored.
            try {
                getContentResolver().insert(NotificationSW.Event.URI, values);
            } catch (IllegalArgumentException e) {
                Log.e("GallaVo", "Error al a\u00f1adir el evento", e);
            } catch (SecurityException e) {
                Log.e("GallaVo", "Error al a\u00f1adir el evento", e);
            } catch (SQLException e) {
                Log.e("GallaVo", "Error al a\u00f1adir el evento", e);
            }

        }


    }



    /**
     * Shows a fixed prefix followed by the installed version name; if the package lookup fails the
     * name stays empty, so only the prefix is shown.
     */
    private Dialog AboutApp() {

        String versionName="";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Notificador SmartWatch " + versionName)
                .setTitle(R.string.preference_option_about)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }





    /**
     * Scans the accessibility services that are currently enabled, across every feedback type
     * thanks to FEEDBACK_ALL_MASK, and returns true on the first whose id equals this app's
     * NotificationService component id; an empty list gives false.
     */
    private boolean isGallaVoServiceEnabled() {
        boolean isEnabled = false;

        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo service : runningServices) {
            // The id is compared as an exact string in the package/.ClassName form, so renaming
            // the service class or package would make this return false even when the service is
            // enabled.
            if ("com.gallavo/.NotificationService".equals(service.getId())) {
                isEnabled = true;
                break;
            }
        }

        return isEnabled;
    }




    /**
     * Pressing OK dismisses the dialog and opens the system accessibility settings. The enabled
     * check runs only from onCreate, so coming back from settings does not re-run it.
     */
    private Dialog ActiveServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.Adver_text)
                .setTitle(R.string.Adver_title_text)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS),0);
                    }
                });
        return builder.create();
    }





    /**
     * Runs the deletion on a worker thread, then shows the toast from onPostExecute on the UI
     * thread. A result of -1 is treated as failure; any other count, including 0, counts as
     * success.
     */
    private class ClearEventsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return NotificationUtil.deleteAllEvents(SamplePreferenceActivity.this);
        }

        @Override
        protected void onPostExecute(Integer deleted) {
            if (deleted != -1) {
                Toast.makeText(SamplePreferenceActivity.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SamplePreferenceActivity.this, R.string.clear_failure, Toast.LENGTH_SHORT).show();
            }
        }

    }



}
