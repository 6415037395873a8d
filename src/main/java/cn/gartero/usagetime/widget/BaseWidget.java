/*
 * Base class for the home-screen widgets here. onUpdate walks every id it is given, and for each
 * one builds RemoteViews from the subclass's layout. It then lets the subclass fill them through
 * bindViews and fillRemoteView and pushes them to AppWidgetManager. Subclasses supply the layout
 * and the filling, and may override updateWidget, as the 2*2 widget does.
 */
package cn.gartero.usagetime.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * 基类
 */
public abstract class BaseWidget extends AppWidgetProvider {

    //初始化要更新的view对象(必须被子类实现)
    protected abstract int getLayoutId();

    //更新每个widget
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        bindViews(context, remoteViews); //绑定到组件View上
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    //绑定到组件View上-------添加views
    protected void bindViews(Context context, RemoteViews remoteViews){
        fillRemoteView(context, remoteViews);
    }

    //填充view控件（必须被子类实现）
    protected abstract void fillRemoteView(Context context, RemoteViews remoteViews);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
