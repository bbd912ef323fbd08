/*
 * Runs the app under Robolectric and checks the observable effects of the "TodayNative" Capacitor
 * plugin and the home-screen widget: saved preferences, the text painted into each widget, the
 * intents fired by widget taps and which launcher activity resolves. Plugin calls are sent the way
 * the page's JavaScript sends them, by posting a bridge message, and the reply is read back from
 * the WebView. Widgets are created and read through the shadow widget manager, so each assertion
 * sees whatever views were last pushed to a widget id.
 */
package ca.tormevan.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the widget manager, used both to create widget instances and to fetch the view
     * tree last applied to each id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Starts the app as the launcher does: through its MAIN/LAUNCHER intent. */
    private MainActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so the bridge and its
        // plugins exist before the activity is returned.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Sends a call to the plugin as the page's JS does, and returns the reply to the page. */
    private String call(MainActivity activity, String method, String options) {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // The options text is spliced in unquoted, so callers must pass a JSON object literal such
        // as "{}"; the callback id is fixed because each call reads only the latest reply.
        handler.postMessage("{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"TodayNative\",\"methodName\":\""
            + method + "\",\"options\":" + options + "}");
        // The plugin method runs on the looper of the thread named "CapacitorPlugins"; it must be
        // idled first, and the main looper after it, so the queued reply reaches the WebView
        // before it is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CapacitorPlugins")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last evaluated script is returned, so an earlier reply is overwritten by a
        // later call.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String text(int widgetId, int viewId) {
        // Reads from the views last pushed to the widget; the cast assumes each given id is a
        // TextView in the widget layout.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private List<String> widgetTexts(int widgetId) {
        // Fixed order of count, status, meeting and call lines; the expected lists in the tests
        // follow this order.
        return Arrays.asList(text(widgetId, R.id.widget_count), text(widgetId, R.id.widget_status),
            text(widgetId, R.id.widget_meeting), text(widgetId, R.id.widget_call));
    }

    private Intent tap(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // Pops the next started intent, which is null if the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private List<String> launcherFaces() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> names = new ArrayList<>();
        // Only enabled components are returned, so this list shows which launcher entry is
        // currently switched on.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    @Test
    public void startsFromLauncherWithPluginRegisteredTwice() {
        assertNotNull(start().getBridge().getPlugin("TodayNative"));
        // A second launch must register the plugin again on the new activity's bridge.
        assertNotNull(start().getBridge().getPlugin("TodayNative"));
    }

    @Test
    public void updateGlanceSavesRepaintsEveryWidgetAndResolves() {
        MainActivity activity = start();
        int first = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        int second = widgets.createWidget(TodayWidget.class, R.layout.today_widget);

        String reply = call(activity, "updateGlance", "{\"dayLabel\":\"Day 12\",\"checkedIn\":true,"
            + "\"meetingLine\":\"7pm Hall B\",\"callName\":\"Sam\",\"callPhone\":\"5551234\"}");

        assertTrue(reply, reply.contains("\"success\":true"));
        assertEquals("5551234", app.getSharedPreferences("today_glance", Context.MODE_PRIVATE).getString("callPhone", null));
        // "Checked in" comes from checkedIn true, and the call line prefixes the name with "Call".
        List<String> painted = Arrays.asList("Day 12", "Checked in", "7pm Hall B", "Call Sam");
        assertEquals(painted, widgetTexts(first));
        assertEquals(painted, widgetTexts(second));
    }

    @Test
    public void widgetPaintsDefaultsThenRepaintsOnSystemUpdate() {
        int id = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        // Defaults painted when nothing has been saved yet.
        assertEquals(Arrays.asList("Today", "Check in open", "Pin a room in Meeting Atlas", "People"), widgetTexts(id));

        app.getSharedPreferences("today_glance", Context.MODE_PRIVATE).edit()
            .putString("dayLabel", "Day 3").putBoolean("checkedIn", true).putString("callName", "Ana").commit();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setPackage(app.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The broadcast is only delivered once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The meeting line keeps its default because no meetingLine was saved.
        assertEquals(Arrays.asList("Day 3", "Checked in", "Pin a room in Meeting Atlas", "Call Ana"), widgetTexts(id));
    }

    @Test
    public void widgetTapsOpenTheAppOrTheDialer() {
        int id = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        Intent checkin = tap(id, R.id.widget_checkin);
        assertEquals(MainActivity.class.getName(), checkin.getComponent().getClassName());
        assertEquals("today://app/checkin", checkin.getDataString());
        // Without a saved phone, the call button falls back to the people deep link.
        assertEquals("today://app/people", tap(id, R.id.widget_call).getDataString());

        app.getSharedPreferences("today_glance", Context.MODE_PRIVATE).edit().putString("callPhone", "5551234").commit();
        // The widget's tap intents are fixed when it is painted, so it must be repainted before
        // the saved phone changes the call button.
        TodayWidget.updateAll(app);
        Intent dial = tap(id, R.id.widget_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
    }

    @Test
    public void setQuietLauncherSwitchesTheLauncherFaces() {
        MainActivity activity = start();
        assertEquals(Arrays.asList("ca.tormevan.today.TodayLauncher"), launcherFaces());

        String reply = call(activity, "setQuietLauncher", "{\"enabled\":true}");
        assertTrue(reply, reply.contains("\"success\":true"));
        assertEquals(Arrays.asList("ca.tormevan.today.NotesLauncher"), launcherFaces());
        assertTrue(app.getSharedPreferences("today_app", Context.MODE_PRIVATE).getBoolean("quietLauncher", false));

        call(activity, "setQuietLauncher", "{\"enabled\":false}");
        assertEquals(Arrays.asList("ca.tormevan.today.TodayLauncher"), launcherFaces());

        call(activity, "setQuietLauncher", "{\"enabled\":true}");
        // Options without "enabled" switch back to the Today face, as false does.
        call(activity, "setQuietLauncher", "{}");
        assertEquals(Arrays.asList("ca.tormevan.today.TodayLauncher"), launcherFaces());
    }

    @Test
    public void startReappliesTheSavedLauncherChoice() {
        // Saved before launch, so starting the activity alone must apply the quiet launcher.
        app.getSharedPreferences("today_app", Context.MODE_PRIVATE).edit().putBoolean("quietLauncher", true).commit();
        start();
        assertEquals(Arrays.asList("ca.tormevan.today.NotesLauncher"), launcherFaces());
    }
}
