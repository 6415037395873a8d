/*
 * For each of the two widget providers, sends that provider a standard widget update broadcast
 * listing all of its placed widget ids, so a tap on either kind of widget refreshes both.
 */
package cn.gartero.usagetime;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.gartero.usagetime.widget.WidgetUsagetime22;
import cn.gartero.usagetime.widget.WidgetUsagetime42;

/**
 * Receives a widget's refresh tap and asks both widgets to update.
 */
public class UpdateWidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each provider is addressed by an explicit intent, so only that provider receives its
        // update; if no widget of a kind is placed, its id array is empty.
        for (Class<?> widget : new Class<?>[]{WidgetUsagetime22.class, WidgetUsagetime42.class}) {
            Intent update = new Intent(context, widget);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widget)));
            context.sendBroadcast(update);
        }
    }
}
