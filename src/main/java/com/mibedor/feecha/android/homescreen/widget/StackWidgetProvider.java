/*
 * For each widget id the host asks to refresh, builds RemoteViews and pushes them to the host. The
 * stack is fed by StackWidgetService through an intent carrying the widget id and a channel, an
 * empty view shows when there are no rows, and rows fill in a shared click template.
 */
package com.mibedor.feecha.android.homescreen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * The home-screen stack widget. Each widget stacks the feechas of the channel last read in the app
 * (CITY before any), with rows from StackWidgetService; tapping a row opens SplitActivity with the
 * row's fill-in extras.
 */
public class StackWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Read once per update, so every widget in this batch shows the same channel.
        String userChannelId = SharedFeechaData.getInstance().getLastKnownUserChannelId();

        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, StackWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Falls back to CITY when no channel has been stored, so the factory always receives a
            // channel id.
            intent.putExtra(SplitActivity.USER_CHANNEL_ID, userChannelId != null ? userChannelId : "CITY");
            // The extras are part of the data, so each widget gets a factory of its own.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setRemoteAdapter(R.id.stack_view, intent);
            views.setEmptyView(R.id.stack_view, R.id.empty_view);
            // The template must be mutable so the rows' fill-in intents can add their extras.
            // Request code 0 with FLAG_UPDATE_CURRENT means all widgets share and refresh one
            // PendingIntent.
            views.setPendingIntentTemplate(R.id.stack_view, PendingIntent.getActivity(context, 0,
                    SplitActivity.getSplitActivityIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
