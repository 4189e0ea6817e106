/*
 * Checks, under Robolectric, how the home screen widget drawn by HomeWidgetExampleProvider reads
 * the app's stored data and answers taps. Each test writes habit, reminder, sync-stamp and checked
 * entries into two SharedPreferences files with save. It places a widget with place and reads the
 * drawn view back through drawn and shownTitles. Taps and broadcasts change state, so tests idle
 * the main looper before they read the stored checked list or fetch the view again.
 */
package com.jalbetec.planner.goals.journal.habittracker

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetPlugin
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HabitWidgetTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * ISO yyyy-MM-dd text of the current day; the checked list and the sync stamp are built from
     * it, so every test runs against "today".
     */
    private val today = LocalDate.now().toString()
    /**
     * Holds the habit list, the reminders, the sync stamp and the isPro flag that the widget
     * reads.
     */
    private val widgetData = app.getSharedPreferences(HomeWidgetPlugin.PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Keys here carry the flutter. prefix that the shared_preferences plugin uses, and the widget
     * reads and rewrites flutter.checkedHabits in this file.
     */
    private val checkedData = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    private val appWidgetManager = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Habits and reminders are |-separated and matched by position; checked is a |-led list of
     * date,habitId pairs. A null checked removes the key, as putString with null does, so nothing
     * is ticked. The default sync stamp is today at 08:00, which counts as synced.
     */
    private fun save(habits: String, reminders: String, synced: String = "${today}T08:00:00", checked: String? = null) {
        widgetData.edit().putString("widgetHabitData", habits).putString("habitReminders", reminders)
            .putString("syncWidgetDate", synced).apply()
        checkedData.edit().putString("flutter.checkedHabits", checked).apply()
    }

    /**
     * Robolectric's shadow creates the widget through the provider, so the view is drawn from
     * whatever save stored beforehand; the new widget id is returned.
     */
    private fun place(): Int =
        appWidgetManager.createWidget(HomeWidgetExampleProvider::class.java, R.layout.widget_layout)

    /**
     * Returns the view currently held for the id; after a redraw it must be fetched again rather
     * than reused.
     */
    private fun drawn(widgetId: Int): View = appWidgetManager.getViewFor(widgetId)!!
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    /**
     * Only each title's own visibility is checked, in row order, so the result lists the habits
     * the widget chose to show.
     */
    private fun shownTitles(view: View) = listOf(
        R.id.widget_title1, R.id.widget_title2, R.id.widget_title3, R.id.widget_title4,
        R.id.widget_title5, R.id.widget_title6, R.id.widget_title7
    ).filter { view.shown(it) }.map { view.text(it) }

    @Test
    fun appStartRegistersEveryPlugin() {
        // Expects exactly these two plugin classes, in this order, on the engine that MainActivity
        // builds.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val plugins = activity.flutterEngine!!.plugins.map { it.javaClass }
        assertEquals(listOf(HomeWidgetPlugin::class.java, SharedPreferencesPlugin::class.java), plugins)
    }

    @Test
    fun drawsUncheckedHabitsWithTheirTimes() {
        // Only today's entry counts: h1 was ticked yesterday and stays shown, while h2, ticked
        // today, is hidden. Rows close up, so Sleep lands in row 2 with 22:00, and the reminder
        // 07:00,x shows just 07:00.
        save("h1,Run|h2,Read|h3,Sleep", "07:00,x|08:00|22:00", checked = "|${LocalDate.now().minusDays(1)},h1|$today,h2")
        val view = drawn(place())
        assertEquals(listOf("Run", "Sleep"), shownTitles(view))
        assertEquals("07:00", view.text(R.id.time1))
        assertEquals("22:00", view.text(R.id.time2))
        assertEquals(app.getString(R.string.new_task), view.text(R.id.newTaskButton))
    }

    @Test
    fun tapsOpenTheAppWithTheirUri() {
        save("h1,Run|h2,Read", "07:00|08:00")
        val view = drawn(place())
        // The container opens the app with no URI; a title and a time in the same row both carry
        // that row's habitId, here h2 for row 2 and h1 for row 1.
        val taps = mapOf(
            R.id.widget_container to null,
            R.id.newTaskButton to "homeWidgetExample://create_new_task",
            R.id.getFullWidget to "homeWidgetExample://upgrade_to_pro",
            R.id.widget_title2 to "homeWidgetExample://titleClicked?habitId=h2",
            R.id.time1 to "homeWidgetExample://titleClicked?habitId=h1"
        )
        for ((id, uri) in taps) {
            view.findViewById<View>(id)!!.performClick()
            // Each click is expected to start MainActivity, and reading the intent takes it off
            // the queue, so the next tap's check sees only its own.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            assertEquals(uri, started.dataString)
        }
    }

    @Test
    fun tickingAHabitChecksItAndRedraws() {
        save("h1,Run|h2,Read", "07:00|08:00")
        // Live checkboxes need isPro; without it a row shows its disabled box instead.
        widgetData.edit().putBoolean("isPro", true).apply()
        val id = place()
        drawn(id).findViewById<View>(R.id.checkBox1)!!.performClick()
        // Lets the work posted by the click run before the stored list and the redrawn view are
        // read.
        ShadowLooper.idleMainLooper()
        // With no prior list, the tick leaves just |today,h1.
        assertEquals("|$today,h1", checkedData.getString("flutter.checkedHabits", null))
        assertEquals(listOf("Read"), shownTitles(drawn(id)))
    }

    @Test
    fun updateBroadcastRedrawsEveryWidget() {
        save("h1,Run", "07:00")
        // Both widgets are drawn with the old single habit before the data changes.
        val ids = listOf(place(), place())
        save("h2,Read|h3,Sleep", "08:00|22:00")
        // The intent carries no widget ids, yet both placed widgets are expected to show the new
        // list.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(ComponentName(app, HomeWidgetExampleProvider::class.java)))
        ShadowLooper.idleMainLooper()
        for (id in ids) assertEquals(listOf("Read", "Sleep"), shownTitles(drawn(id)))
    }

    @Test
    fun tickingACheckedHabitUnchecksIt() {
        save("h1,Run|h2,Read", "07:00|08:00", checked = "|$today,h1|$today,h2")
        // Sends the CheckHabit action straight to the provider, with no widget view, to test the
        // toggle on its own: h1, already ticked today, is removed and h2 stays.
        app.sendBroadcast(Intent(app, HomeWidgetExampleProvider::class.java).setAction("CheckHabit")
            .putExtra("habitId", "h1"))
        ShadowLooper.idleMainLooper()
        assertEquals("|$today,h2", checkedData.getString("flutter.checkedHabits", null))
    }

    @Test
    fun syncBeforeTodayOrNoHabitsHidesTheRows() {
        // A sync stamp a month old hides every row and shows the sync prompt.
        save("h1,Run", "07:00", synced = LocalDate.now().minusMonths(1).toString())
        var view = drawn(place())
        assertEquals(listOf<String>(), shownTitles(view))
        assertEquals(true, view.shown(R.id.clickToSync))
        assertEquals(app.getString(R.string.click_to_sync), view.text(R.id.clickToSync))

        // The sync stamp is back to today by default, so the empty habit list alone now hides the
        // rows, with the create prompt in the same slot.
        save("", "")
        view = drawn(place())
        assertEquals(listOf<String>(), shownTitles(view))
        assertEquals(app.getString(R.string.click_to_create), view.text(R.id.clickToSync))
    }

    @Test
    fun freeWidgetShowsThreeRowsWithDisabledCheckboxes() {
        // Five habits with reminders 01:00 to 05:00; without isPro only the first three rows show,
        // each with a disabled checkbox, and the non-pro footer replaces the normal one.
        save((1..5).joinToString("|") { "h$it,Habit $it" }, (1..5).joinToString("|") { "0$it:00" })
        val view = drawn(place())
        assertEquals(listOf("Habit 1", "Habit 2", "Habit 3"), shownTitles(view))
        assertEquals(listOf(false, true), listOf(view.shown(R.id.checkBox1), view.shown(R.id.checkBoxDisable1)))
        assertEquals(listOf(false, true), listOf(view.shown(R.id.footer), view.shown(R.id.footerNonPro)))
        assertEquals(app.getString(R.string.mark_directly), view.text(R.id.footerNonProText))
        assertEquals(app.getString(R.string.unlock_full_widget), view.text(R.id.getFullWidget))
        assertEquals(false, view.shown(R.id.clickToSync))
    }

    @Test
    fun fullWidgetShowsSevenRowsWithLiveCheckboxes() {
        // Eight habits with isPro: rows stop at seven, and the down arrow opens the
        // more_task_button URI.
        save((1..8).joinToString("|") { "h$it,Habit $it" }, (1..8).joinToString("|") { "0$it:00" })
        widgetData.edit().putBoolean("isPro", true).apply()
        val view = drawn(place())
        assertEquals((1..7).map { "Habit $it" }, shownTitles(view))
        assertEquals(listOf(true, false), listOf(view.shown(R.id.checkBox7), view.shown(R.id.checkBoxDisable7)))
        assertEquals(listOf(true, false), listOf(view.shown(R.id.footer), view.shown(R.id.footerNonPro)))
        view.findViewById<View>(R.id.downArrow)!!.performClick()
        assertEquals("homeWidgetExample://more_task_button", shadowOf(app).nextStartedActivity.dataString)
    }
}
