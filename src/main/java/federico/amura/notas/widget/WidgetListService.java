/*
 * Gives each note widget's list its own WidgetListFactory and looks up the widget's note in the
 * saved widget-to-note mapping; a widget with no mapping gets note id -1.
 */
package federico.amura.notas.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import federico.amura.notas.MyApp;

public class WidgetListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        int idNota=WidgetNotaHorizontal.getNota(appWidgetId);
        return new WidgetListFactory(MyApp.getContext(), idNota);
    }

}
