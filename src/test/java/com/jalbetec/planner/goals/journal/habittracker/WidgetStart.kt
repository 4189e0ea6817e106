/*
 * Starts MainActivity, fills the widget's stored data from system properties, places one widget
 * and prints what it shows, then replays a list of taps. For each tap it prints either the
 * activity and URI that opened or, when none started, the redrawn rows. Hidden or unknown targets
 * are reported and skipped. The show helper prints one line per visible row and the visible footer
 * controls.
 */
package com.jalbetec.planner.goals.journal.habittracker

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

/**
 * Starts the app in its host and shows the widget, as the README's start command describes:
 * mvn test -Dtest=WidgetStart -Dhabits=... -Dreminders=... [-Dsynced=...] [-Dchecked=...] [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner::class)
class WidgetStart {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("MainActivity started; plugins: " + activity.flutterEngine!!.plugins.joinToString { it.javaClass.name })

        // A missing habits or reminders property stores null, which removes that key.
        app.getSharedPreferences(HomeWidgetPlugin.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("widgetHabitData", System.getProperty("habits"))
            .putString("habitReminders", System.getProperty("reminders"))
            .putString("syncWidgetDate", System.getProperty("synced") ?: LocalDate.now().toString())
            .apply()
        // The checked list is written only when the property is given.
        System.getProperty("checked")?.let {
            app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.checkedHabits", it).apply()
        }

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(HomeWidgetExampleProvider::class.java, R.layout.widget_layout)
        show(widgets.getViewFor(widgetId)!!)

        // taps is a comma list of view id names such as checkBox1,downArrow; blank entries are
        // dropped, and no property means no taps.
        for (name in System.getProperty("taps").orEmpty().split(",").filter { it.isNotBlank() }) {
            // The view is fetched again on each pass because a tap may have redrawn the widget.
            val view = widgets.getViewFor(widgetId)!!
            // An unknown name resolves to id 0, finds no view, and is then reported like a hidden
            // one.
            val target = view.findViewById<View>(app.resources.getIdentifier(name, "id", app.packageName))
            if (target == null || !shown(target)) {
                println("tap $name: not shown, nothing tapped")
                continue
            }
            target.performClick()
            ShadowLooper.idleMainLooper()
            // When no activity started, the tap is taken to have changed data and redrawn the
            // widget, so the new rows are printed.
            val started = shadowOf(app).nextStartedActivity
            if (started != null) {
                println("tap $name: opened ${started.component!!.shortClassName} with URI ${started.dataString}")
            } else {
                println("tap $name: widget redrawn")
                show(widgets.getViewFor(widgetId)!!)
            }
        }
    }

    /**
     * A view counts as shown only if it and every ancestor are visible; the root's parent is not a
     * View, which ends the walk with true.
     */
    private fun shown(view: View): Boolean =
        view.visibility == View.VISIBLE && (view.parent as? View)?.let { shown(it) } ?: true

    private fun show(widget: View) {
        // Looks a view up by its id name; the name must exist in the layout.
        fun text(name: String) = widget.findViewById<TextView>(app.resources.getIdentifier(name, "id", app.packageName))!!
        for (row in 1..7) {
            val title = text("widget_title$row")
            if (!shown(title)) continue
            // A live box wins over a disabled one when both report shown.
            val box = when {
                shown(text("checkBox$row")) -> "live checkbox"
                shown(text("checkBoxDisable$row")) -> "disabled checkbox"
                else -> "no checkbox"
            }
            println("  row $row: ${title.text} | ${text("time$row").text} | $box")
        }
        for (name in listOf("clickToSync", "footerNonProText", "newTaskButton", "downArrow", "getFullWidget")) {
            if (shown(text(name))) println("  $name: ${text(name).text}")
        }
    }
}
