/*
 * Carries values from the web layer, through a Capacitor plugin named TodayNative, into private
 * shared preferences, then repaints the widget or swaps launcher components. updateGlance writes
 * five glance fields to the "today_glance" file, which TodayWidget reads back under the same keys,
 * then redraws every placed widget before resolving the call. setQuietLauncher saves a flag in the
 * separate "today_app" file and flips two launcher components. applyStoredQuietLauncher replays
 * that saved flag so the component state matches the last choice.
 */
package ca.tormevan.today;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Android bridge for the home-screen widget and persisted app settings.
 */
@CapacitorPlugin(name = "TodayNative")
public class TodayNativePlugin extends Plugin {

    /**
     * These constants are package-visible because TodayWidget reads the same file and keys;
     * renaming one here changes what the widget finds.
     */
    static final String PREFS = "today_glance";
    static final String APP_PREFS = "today_app";
    static final String KEY_QUIET = "quietLauncher";
    static final String KEY_DAY = "dayLabel";
    static final String KEY_CHECKED = "checkedIn";
    static final String KEY_MEETING = "meetingLine";
    static final String KEY_CALL_NAME = "callName";
    static final String KEY_CALL_PHONE = "callPhone";

    @PluginMethod
    public void updateGlance(PluginCall call) {
        String dayLabel = call.getString(KEY_DAY, "Today");
        // getBoolean returns a boxed value, and comparing it with Boolean.TRUE turns a null into
        // false instead of failing on unboxing.
        boolean checkedIn = Boolean.TRUE.equals(call.getBoolean(KEY_CHECKED, false));
        String meetingLine = call.getString(KEY_MEETING, "");
        String callName = call.getString(KEY_CALL_NAME, "");
        String callPhone = call.getString(KEY_CALL_PHONE, "");

        Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the updateAll call below already sees the new values.
        prefs.edit()
            .putString(KEY_DAY, dayLabel)
            .putBoolean(KEY_CHECKED, checkedIn)
            .putString(KEY_MEETING, meetingLine)
            .putString(KEY_CALL_NAME, callName)
            .putString(KEY_CALL_PHONE, callPhone)
            .apply();

        TodayWidget.updateAll(context);
        call.resolve();
    }

    /** Toggle the quiet launcher alias and persist the choice. */
    @PluginMethod
    public void setQuietLauncher(PluginCall call) {
        boolean enabled = Boolean.TRUE.equals(call.getBoolean("enabled", false));
        Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        // The flag is saved before the components change, so a later applyStoredQuietLauncher
        // restores this same state.
        prefs.edit().putBoolean(KEY_QUIET, enabled).apply();
        applyQuietLauncher(context, enabled);
        call.resolve();
    }

    /** Apply the last saved launcher preference. */
    public static void applyStoredQuietLauncher(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        // With nothing saved, the default false keeps TodayLauncher enabled and NotesLauncher
        // disabled.
        applyQuietLauncher(context, prefs.getBoolean(KEY_QUIET, false));
    }

    /** Shared between the persisted setter and activity-start reconciliation. */
    public static void applyQuietLauncher(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName today = new ComponentName(context, "ca.tormevan.today.TodayLauncher");
        ComponentName notes = new ComponentName(context, "ca.tormevan.today.NotesLauncher");
        // The two components always get opposite states, so one is enabled and one is disabled:
        // true disables TodayLauncher and enables NotesLauncher, and false does the reverse.
        // DONT_KILL_APP keeps the running process alive during the change.
        pm.setComponentEnabledSetting(
            today,
            enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        );
        pm.setComponentEnabledSetting(
            notes,
            enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        );
    }
}
