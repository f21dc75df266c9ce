/*
 * Creates a new factory on each host request, handing it the application context rather than the
 * service itself.
 */
package com.mibedor.feecha.android.homescreen.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the home-screen widget host a StackRemoteViewsFactory for the widget and channel that the
 * intent names (StackWidgetProvider builds it).
 */
public class StackWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget id and channel ride in the intent's extras, which the factory reads.
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
