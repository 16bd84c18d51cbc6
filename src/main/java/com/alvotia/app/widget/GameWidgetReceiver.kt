/*
 * Hooks GameWidget into the system's app-widget broadcasts through Glance.
 */
package com.alvotia.app.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class GameWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = GameWidget()
}
