package ca.tormevan.today;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

/** Home-screen widget that surfaces Today's check-in state and meeting controls. */
public class TodayWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /** Repaint every placed widget. Called from the plugin after a save. */
    static void updateAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, TodayWidget.class);
        // This is empty when no widget is placed, and then nothing is drawn.
        int[] ids = mgr.getAppWidgetIds(cn);
        for (int id : ids) {
            updateAppWidget(context, mgr, id);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(TodayNativePlugin.PREFS, Context.MODE_PRIVATE);
        // These defaults match updateGlance's, so a widget placed before any save shows "Today",
        // "Check in open", the setup nudge and "People".
        String dayLabel = prefs.getString(TodayNativePlugin.KEY_DAY, "Today");
        boolean checkedIn = prefs.getBoolean(TodayNativePlugin.KEY_CHECKED, false);
        String meetingLine = prefs.getString(TodayNativePlugin.KEY_MEETING, "");
        String callName = prefs.getString(TodayNativePlugin.KEY_CALL_NAME, "");
        String callPhone = prefs.getString(TodayNativePlugin.KEY_CALL_PHONE, "");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.today_widget);
        views.setTextViewText(R.id.widget_count, dayLabel);
        views.setTextViewText(R.id.widget_status, checkedIn ? "Checked in" : "Check in open");
        if (meetingLine == null || meetingLine.isEmpty()) {
            // With no pinned room, keep the line visible with a setup nudge.
            views.setViewVisibility(R.id.widget_meeting, View.VISIBLE);
            views.setTextViewText(R.id.widget_meeting, "Pin a room in Meeting Atlas");
        } else {
            views.setViewVisibility(R.id.widget_meeting, View.VISIBLE);
            views.setTextViewText(R.id.widget_meeting, meetingLine);
        }
        // A missing or empty name falls back to "People"; a name such as "Ana" gives "Call Ana".
        views.setTextViewText(R.id.widget_call, (callName == null || callName.isEmpty()) ? "People" : "Call " + callName);

        // Each request code is appWidgetId * 10 plus a fixed slot from 1 to 7, so each button of
        // each widget gets its own code; for widget 42, check-in gets 422 and SOS gets 427.
        views.setOnClickPendingIntent(R.id.widget_root, launch(context, "home", appWidgetId * 10 + 1));
        views.setOnClickPendingIntent(R.id.widget_checkin, launch(context, "checkin", appWidgetId * 10 + 2));
        views.setOnClickPendingIntent(R.id.widget_sos, launch(context, "sos", appWidgetId * 10 + 7));
        views.setOnClickPendingIntent(R.id.widget_help, launch(context, "crisis", appWidgetId * 10 + 3));
        views.setOnClickPendingIntent(R.id.widget_delay, launch(context, "delay", appWidgetId * 10 + 4));
        // With a saved number the call chip opens the dialer; otherwise it opens the people screen.
        if (callPhone != null && !callPhone.isEmpty()) {
            // ACTION_DIAL only fills in the number in the dialer; the user still has to place the
            // call.
            views.setOnClickPendingIntent(R.id.widget_call, dial(context, callPhone, appWidgetId * 10 + 5));
        } else {
            views.setOnClickPendingIntent(R.id.widget_call, launch(context, "people", appWidgetId * 10 + 5));
        }
        views.setOnClickPendingIntent(R.id.widget_meeting, launch(context, "meetings", appWidgetId * 10 + 6));

        // This replaces the widget's whole view state with the views built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static PendingIntent launch(Context context, String dest, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("today://app/" + dest));
        // NEW_TASK is needed because the tap starts outside any activity task. CLEAR_TOP brings an
        // existing MainActivity forward and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE stops the widget host from filling in the intent. FLAG_UPDATE_CURRENT
        // swaps in this intent's data when a matching PendingIntent with the same code already
        // exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    private static PendingIntent dial(Context context, String phone, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        // Dialing also starts from outside an activity, so it needs NEW_TASK as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
