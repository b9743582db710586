/*
 * AppWidgetProvider without overrides, so every callback keeps its default behavior.
 */
package ch.cec.ircontrol.homewidget;

import android.appwidget.AppWidgetProvider;

public class WidgetProvider extends AppWidgetProvider
{
}
