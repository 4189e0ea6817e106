/*
 * Draws a home-screen widget that lists up to seven habits, using data the Flutter side stores,
 * and lets the user tick them off from the widget. onUpdate reads the habit list, the reminders
 * and the last sync date from widgetData. It then calls removeCheckedHabits to drop habits already
 * ticked today in the Flutter preferences store, and fills the rows, click targets and footers
 * according to the isPro flag and whether the data was synced today. On Android 12 and later each
 * checkbox sends a CheckHabit broadcast back to this provider, and onReceive toggles a
 * "date,habitId" entry in flutter.checkedHabits and then redraws every widget. Habits and
 * reminders are stored as "|"-joined lists that stay aligned by position.
 */
package com.jalbetec.planner.goals.journal.habittracker

import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Receives the widget preferences as widgetData in its four-argument onUpdate, and also handles
 * its own checkbox broadcasts in onReceive, so a single class both draws the widget and reacts to
 * taps on it.
 */
class HomeWidgetExampleProvider : HomeWidgetProvider() {
    /**
     * Builds a fresh RemoteViews for each widget id from the same stored data, so every placed
     * widget shows the same rows. No state is kept in the provider between calls.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.widget_layout).apply {

                val layout = this
                // Open App on Widget Click
                val pendingIntent = HomeWidgetLaunchIntent.getActivity(context,
                    MainActivity::class.java)
                setOnClickPendingIntent(R.id.widget_container, pendingIntent)

                // These launches all target MainActivity, and the deep-link URI is the only thing
                // that tells them apart.
                val newTaskIntent = HomeWidgetLaunchIntent.getActivity(context,
                    MainActivity::class.java, Uri.parse("homeWidgetExample://create_new_task"))
                layout.setOnClickPendingIntent(R.id.newTaskButton, newTaskIntent)

                val moreTasksIntent = HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("homeWidgetExample://more_task_button")
                )
                layout.setOnClickPendingIntent(R.id.downArrow, moreTasksIntent)

                val fullWidgetIntent = HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("homeWidgetExample://upgrade_to_pro")
                )
                layout.setOnClickPendingIntent(R.id.getFullWidget, fullWidgetIntent)

                layout.setTextViewText(
                    R.id.footerNonProText,
                    "Mark directly from widget. See more habits."
                )
                layout.setTextViewText(
                    R.id.clickToSync,
                    "Click to launch app and sync habits for today"
                )
                // Hidden by default. Only the branch for missing or stale data makes it visible
                // again.
                layout.setViewVisibility(R.id.clickToSync, View.GONE)

                // Row n of the layout uses entry n-1 of each of these four lists, so all four must
                // keep the same length and order.
                val titles = listOf(
                    R.id.widget_title1,
                    R.id.widget_title2,
                    R.id.widget_title3,
                    R.id.widget_title4,
                    R.id.widget_title5,
                    R.id.widget_title6,
                    R.id.widget_title7
                )

                // Empty below Android 12 (API 31), where RemoteViews cannot hold checkboxes, so
                // every later use of these lists sits behind the same version check.
                val checkboxes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(
                    R.id.checkBox1,
                    R.id.checkBox2,
                    R.id.checkBox3,
                    R.id.checkBox4,
                    R.id.checkBox5,
                    R.id.checkBox6,
                    R.id.checkBox7
                ) else listOf()
                val checkboxesDisabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(
                    R.id.checkBoxDisable1,
                    R.id.checkBoxDisable2,
                    R.id.checkBoxDisable3,
                    R.id.checkBoxDisable4,
                    R.id.checkBoxDisable5,
                    R.id.checkBoxDisable6,
                    R.id.checkBoxDisable7
                ) else listOf()
                val time = listOf(
                    R.id.time1,
                    R.id.time2,
                    R.id.time3,
                    R.id.time4,
                    R.id.time5,
                    R.id.time6,
                    R.id.time7
                )

                // Each entry in widgetHabitData starts with "habitId,title". habitReminders is a
                // parallel list whose entries start with the time text and are matched to habits
                // by position.
                val data: String? = widgetData.getString("widgetHabitData", null)
                val habits: List<String>? = data?.split("|")?.toList()

                val reminderData: String? = widgetData.getString("habitReminders", null)
                val reminders: List<String>? = reminderData?.split("|")

                val lastUpdated: String? = widgetData.getString(
                    "syncWidgetDate",
                    null
                )

                // Stays zero unless a sync date is stored. A positive day count later means the
                // data comes from an earlier day, and the rows are replaced by the sync prompt.
                var period = Period.of(0, 0, 0)
                // Only the text before "T" is parsed. A value stored yesterday gives 1 day and one
                // stored today gives 0, while a future date gives a negative count that is treated
                // like today. A date part not in yyyy-MM-dd form makes LocalDate.parse throw
                // DateTimeParseException.
                if (lastUpdated != null) {
                    // Parse the stored date string to extract the date part in the "yyyy-MM-dd" format
                    val lastUpdatedDate =
                        lastUpdated.split("T")[0]

                    // Define the date formatter for the "yyyy-MM-dd" format
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

                    // Current date-time
                    val currentDateTime = LocalDateTime.now()

                    // Format current date without time
                    val formattedCurrentDate = currentDateTime.format(formatter)

                    // Convert formatted string back to LocalDate for comparison
                    val parsedDate = LocalDate.parse(formattedCurrentDate, formatter)

                    // Parse the lastUpdated string as a LocalDate
                    val previousDate = LocalDate.parse(lastUpdatedDate, formatter)

                    // Calculate difference in days between current date and the last update date
                    period = Period.ofDays(ChronoUnit.DAYS.between(previousDate, parsedDate).toInt()) // Difference in days
                }


                // This must run before the reads below, because it rewrites widgetHabitData and
                // habitReminders without the habits checked today. SharedPreferences.apply updates
                // the in-memory values at once, so the next reads already see the filtered lists.
                removeCheckedHabits(context, habits, reminders, widgetData)

                val uncheckedHabitData: String? = widgetData.getString("widgetHabitData", null)
                val uncheckedHabits: List<String>? = uncheckedHabitData?.split("|")

                val uncheckedReminderData: String? = widgetData.getString("habitReminders", null)
                val uncheckedReminders: List<String>? = uncheckedReminderData?.split("|")

                // Holds the stored isPro flag. True gives the tappable checkboxes and all seven
                // rows; false gives the disabled boxes and at most three rows.
                val nonPro: Boolean = widgetData.getBoolean("isPro", false)

                // An empty stored string splits into one empty entry, so this list is never empty
                // once the key exists. The loop below skips that empty entry.
                if (uncheckedHabits != null && uncheckedReminders != null
                    && uncheckedHabits.isNotEmpty()
                ) {

                    for ((index, habit) in uncheckedHabits.withIndex()) {
                        // Empty entries are skipped, and so is any habit past the seventh, because
                        // only seven rows exist.
                        if (habit.isEmpty() || titles.size <= index || time.size <= index) {
                            continue
                        }
                        // Needs reminders to have at least as many entries as habits, which
                        // removeCheckedHabits keeps by writing them in pairs. A shorter list
                        // throws IndexOutOfBoundsException here.
                        val timeString: String = uncheckedReminders[index].split(",")[0]
                        // A habit with no reminder time shows a run of spaces rather than an empty
                        // string.
                        val shownTime: String =
                            timeString.ifEmpty { "                   " }

                        val habitId: String = habit.split(",")[0]
                        val title: Int = titles[index]
                        // Each entry needs a comma. An entry such as "abc" has no index 1, and the
                        // lookup throws.
                        val habitTitle = habit.split(",")[1]

                        val timeD: Int = time[index]
                        layout.setTextViewText(title, habitTitle)
                        layout.setTextViewText(timeD, shownTime)

                        // The title and the time of a row share one launch intent that carries the
                        // habit id in its query.
                        val pendingIntent = HomeWidgetLaunchIntent.getActivity(
                            context,
                            MainActivity::class.java, Uri.parse("homeWidgetExample://titleClicked?habitId=${habitId}")
                        )
                        layout.setOnClickPendingIntent(title, pendingIntent)
                        layout.setOnClickPendingIntent(timeD, pendingIntent)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // All seven checkboxes get a broadcast, including rows without a habit,
                        // which then carry an empty habitId.
                        for ((index, checkbox) in checkboxes.withIndex()) {
                            val intent = Intent(context, HomeWidgetExampleProvider::class.java)
                            // Android 12 and later require a mutability flag on every
                            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an
                            // existing PendingIntent with the same request code, so each redraw
                            // refreshes the habitId.
                            val flags =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_ONE_SHOT
                            // Appending the one-digit row index gives widgetId * 10 + index, so
                            // widget 42 at row index 3 gets 423 and codes stay unique per widget
                            // and row. A widget id above 214748364 pushes the value past Int
                            // range, and toInt throws NumberFormatException.
                            val pendingIntentIdK: String =
                                widgetId.toString() + index
                            val pendingIntentId: Int =
                                pendingIntentIdK.toInt()
                            // Box positions follow the filtered list, so box n toggles whatever
                            // habit sits in row n on this redraw.
                            val habitId: String = if (uncheckedHabits.size > index) {
                                uncheckedHabits[index].split(",")[0]
                            } else {
                                ""
                            }

                            intent.action = checkHabitAction
                            intent.removeExtra("habitId")
                            intent.putExtra("habitId", habitId)

                            val pendingIntent = PendingIntent.getBroadcast(
                                context,
                                pendingIntentId,
                                intent,
                                flags
                            )

                            layout.setOnClickPendingIntent(checkbox, pendingIntent)
                        }

                    }
                }
                val textString = context.getString(R.string.mark_directly)

                layout.setTextViewText(R.id.footerNonProText, textString)

                val unlockFullWidgetText = context.getString(R.string.unlock_full_widget)

                val newTaskText = context.getString(R.string.new_task)

                layout.setTextViewText(R.id.getFullWidget, unlockFullWidgetText)
                layout.setTextViewText(R.id.newTaskButton, newTaskText)

                // A sync from an earlier day asks the user to open the app and sync. When the data
                // is from today or has no date, the prompt invites creating habits instead.
                val clickToSyncText: String = if (period.days > 0) {
                    context.getString(R.string.click_to_sync)
                } else {
                    context.getString(R.string.click_to_create)
                }

                layout.setTextViewText(R.id.clickToSync, clickToSyncText)
                // Rows are shown only when the data is from today (or has no date) and holds a
                // real habit. The single-empty-entry test catches an empty stored string.
                // Otherwise the else branch hides every row and shows the prompt.
                if (uncheckedHabits != null && uncheckedHabits.size >= 1 && period.days <= 0
                    && !(uncheckedHabits.size == 1 && uncheckedHabits[0].isEmpty())
                ) {
                    // Seven or more habits: show all seven rows
                    if (uncheckedHabits.size - 7 >= 0) {
                        // Every row is made visible. Habits beyond the seventh have no row.
                        for (index in 0..6) {
                            val title: Int = titles[index]
                            val checkboxD = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                checkboxes[index]
                            } else {
                                0
                            }

                            val checkboxDisableD =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    checkboxesDisabled[index]
                                } else {
                                    0
                                }
                            val timeD: Int = time[index]

                            layout.setViewVisibility(title, View.VISIBLE)
                            layout.setViewVisibility(timeD, View.VISIBLE)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Exactly one of the two boxes in each row is visible: the active
                                // checkbox when the flag is true, and the disabled one when it is
                                // false.
                                if (nonPro) {
                                    layout.setViewVisibility(checkboxD, View.VISIBLE)
                                    layout.setViewVisibility(checkboxDisableD, View.GONE)
                                } else {
                                    layout.setViewVisibility(checkboxD, View.GONE)
                                    layout.setViewVisibility(checkboxDisableD, View.VISIBLE)
                                }
                            }
                        }
                    } else {
                        // Fewer than seven habits: show one row per habit
                        for (index in uncheckedHabits.indices) {
                            // Index stays below seven because this branch has fewer than seven
                            // habits, so the lookups in the seven-entry lists stay in range.
                            val title: Int = titles[index]
                            val checkboxD = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                checkboxes[index]
                            } else {
                                0
                            }

                            val checkboxDisableD =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    checkboxesDisabled[index]
                                } else {
                                    0
                                }

                            val timeD: Int = time[index]

                            layout.setViewVisibility(title, View.VISIBLE)
                            layout.setViewVisibility(timeD, View.VISIBLE)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (nonPro) {
                                    layout.setViewVisibility(checkboxD, View.VISIBLE)
                                    layout.setViewVisibility(checkboxDisableD, View.GONE)
                                } else {
                                    layout.setViewVisibility(checkboxD, View.GONE)
                                    layout.setViewVisibility(checkboxDisableD, View.VISIBLE)
                                }
                            }
                        }

                        // Hide the rows that have no habit
                        for (index in uncheckedHabits.size..6) {
                            // Hides the rows from the first one without a habit through row 7. For
                            // example, with 3 habits, indices 3 to 6 are hidden.
                            val title: Int = titles[index]
                            val checkboxD = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                checkboxes[index]
                            } else {
                                0
                            }

                            val checkboxDisableD =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    checkboxesDisabled[index]
                                } else {
                                    0
                                }
                            val timeD: Int = time[index]

                            layout.setViewVisibility(title, View.GONE)
                            layout.setViewVisibility(timeD, View.GONE)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                layout.setViewVisibility(checkboxDisableD, View.GONE)
                                layout.setViewVisibility(checkboxD, View.GONE)
                            }
                        }
                    }
                } else {
                    // No habits to show, or not synced today
                    layout.setViewVisibility(R.id.widget_title1, View.GONE)
                    // Every row is hidden in turn, row by row, including both checkbox variants on
                    // Android 12 and later.
                    layout.setViewVisibility(R.id.time1, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox1, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable1, View.GONE)
                    }
                    layout.setViewVisibility(R.id.widget_title2, View.GONE)
                    layout.setViewVisibility(R.id.time2, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox2, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable2, View.GONE)
                    }
                    layout.setViewVisibility(R.id.widget_title3, View.GONE)
                    layout.setViewVisibility(R.id.time3, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox3, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable3, View.GONE)
                    }
                    layout.setViewVisibility(R.id.widget_title4, View.GONE)
                    layout.setViewVisibility(R.id.time4, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox4, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable4, View.GONE)
                    }
                    layout.setViewVisibility(R.id.widget_title5, View.GONE)
                    layout.setViewVisibility(R.id.time5, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox5, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable5, View.GONE)
                    }
                    layout.setViewVisibility(R.id.widget_title6, View.GONE)
                    layout.setViewVisibility(R.id.time6, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox6, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable6, View.GONE)
                    }
                    layout.setViewVisibility(R.id.widget_title7, View.GONE)
                    layout.setViewVisibility(R.id.time7, View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        layout.setViewVisibility(R.id.checkBox7, View.GONE)
                        layout.setViewVisibility(R.id.checkBoxDisable7, View.GONE)
                    }
                    // The isPro block below runs after this branch and gives these three footer
                    // views their final visibility.
                    layout.setViewVisibility(R.id.footer, View.GONE)
                    layout.setViewVisibility(R.id.footerNonPro, View.GONE)
                    layout.setViewVisibility(R.id.footerNonProText, View.GONE)
                    // This is the only place that shows the prompt, whose text was chosen above
                    // from the day count.
                    layout.setViewVisibility(R.id.clickToSync, View.VISIBLE)
                }

                // Without the flag only rows 1 to 3 remain. Indices 3 to 6 are rows 4 to 7, and
                // they are hidden whatever the number of habits.
                for (index in 3..6) {
                    val title: Int = titles[index]
                    val checkboxD = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        checkboxes[index]
                    } else {
                        0
                    }

                    val checkboxDisableD = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        checkboxesDisabled[index]
                    } else {
                        0
                    }
                    val timeD: Int = time[index]

                    if (!nonPro) {
                        layout.setViewVisibility(title, View.GONE)
                        layout.setViewVisibility(timeD, View.GONE)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            layout.setViewVisibility(checkboxD, View.GONE)
                            layout.setViewVisibility(checkboxDisableD, View.GONE)
                        }
                    }
                }

                // One footer variant is shown per flag value. This overrides any footer visibility
                // set earlier in this pass.
                if (!nonPro) {
                    layout.setViewVisibility(R.id.footer, View.GONE)
                    layout.setViewVisibility(R.id.footerNonPro, View.VISIBLE)
                    layout.setViewVisibility(R.id.footerNonProText, View.VISIBLE)
                    layout.setViewVisibility(R.id.emptyBarFooterNP, View.VISIBLE)
                } else {
                    layout.setViewVisibility(R.id.footer, View.VISIBLE)
                    layout.setViewVisibility(R.id.footerNonPro, View.GONE)
                    layout.setViewVisibility(R.id.footerNonProText, View.GONE)
                    layout.setViewVisibility(R.id.emptyBarFooterNP, View.GONE)
                }
                // A tap toggles a box on the widget itself. Resetting every box keeps each shown
                // row unchecked, which matches a list that now holds only unchecked habits.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    layout.setCompoundButtonChecked(R.id.checkBox1, false)
                    layout.setCompoundButtonChecked(R.id.checkBox2, false)
                    layout.setCompoundButtonChecked(R.id.checkBox3, false)
                    layout.setCompoundButtonChecked(R.id.checkBox4, false)
                    layout.setCompoundButtonChecked(R.id.checkBox5, false)
                    layout.setCompoundButtonChecked(R.id.checkBox6, false)
                    layout.setCompoundButtonChecked(R.id.checkBox7, false)
                }
            }
            // Sends the complete RemoteViews for this widget to the host and replaces what it
            // showed before.
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * Drops from widgetData each habit whose id appears with today's date in
     * flutter.checkedHabits, and drops its reminder at the same position. For example, with today
     * written as T, the checked list "T,a|T,c" and habits "a,Run|b,Read|c,Gym", only "b,Read" and
     * its reminder are kept. Entries from earlier days never match, so they stop filtering the
     * next day.
     */
    fun removeCheckedHabits(
        context: Context,
        habits: List<String>?,
        reminders: List<String>?,
        widgetData: SharedPreferences
    ) {
        // FlutterSharedPreferences is the file the Flutter shared_preferences plugin writes, and
        // its keys carry the "flutter." prefix. That is how the widget reads the app's checked
        // list.
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

        // Retrieve the string earlier saved
        val data: String? = sharedPreferences.getString("flutter.checkedHabits", "")
        // Each entry is "yyyy-MM-dd,habitId". A missing key yields the empty default and a list
        // with one empty entry, which matches no habit.
        val dataList: List<String>? = data?.split("|")?.toList()

        // Current date-time
        val currentDateTime = LocalDateTime.now()

        // Define the date formatter for the required "yyyy-MM-dd" format
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        // Format the current date
        val formattedCurrentDate = currentDateTime.format(formatter)

        val uncheckedHabits = mutableListOf<String>()
        val uncheckedReminders = mutableListOf<String>()

        val editor = widgetData.edit()

        // Nothing is written when either list is missing or empty, so the stored data stays as it
        // was.
        if (dataList != null && habits != null && habits.size > 0
            && reminders != null && reminders.size > 0 && habits.isNotEmpty()
            && reminders.isNotEmpty()
        ) {
            for ((index, habit) in habits.withIndex()) {
                // Matches on the habit id (the text before the first comma) together with today's
                // date.
                val actualItem = "${formattedCurrentDate},${habit.split(",")[0]}"
                if (!dataList.contains(actualItem)) {
                    uncheckedHabits.add(habit)
                    // Needs reminders to be at least as long as habits. A shorter list throws
                    // IndexOutOfBoundsException here.
                    uncheckedReminders.add(reminders[index])
                }
            }
            // The removal is persisted, so a dropped habit returns only when widgetHabitData is
            // written again. If every habit is checked, the stored string becomes empty.
            editor.putString("widgetHabitData", uncheckedHabits.joinToString("|"))
            editor.putString("habitReminders", uncheckedReminders.joinToString("|"))
            // apply writes to disk in the background but updates the in-memory values immediately,
            // so onUpdate's next reads see the new lists.
            editor.apply()
        }
    }

    /**
     * Action string shared by the checkbox broadcasts built in onUpdate and the toggle branch of
     * onReceive.
     */
    private val checkHabitAction = "CheckHabit"
    /**
     * Handles only two actions and does not call super.onReceive. A system update request redraws
     * all widgets, and CheckHabit toggles today's entry for one habit and then redraws all
     * widgets.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Handle button click action
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            // Collects the ids of every widget of this provider and passes them to the inherited
            // three-argument onUpdate.
            val allWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context.packageName,
                    HomeWidgetExampleProvider::class.java.name
                )
            )
            onUpdate(context, appWidgetManager, allWidgetIds)
        }

        if (intent.action == checkHabitAction) {
            // Current date-time
            val currentDateTime = LocalDateTime.now()

            // Define the date formatter for the required "yyyy-MM-dd" format
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

            // Format the current date
            val formattedCurrentDate = currentDateTime.format(formatter)

            // Same file and key that removeCheckedHabits reads, so a toggle here changes what the
            // next redraw filters out.
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

            // Retrieve the string earlier saved
            val data: String? = sharedPreferences.getString("flutter.checkedHabits", "")
            val dataList: List<String>? = data?.split("|")?.toList()

            // A row without a habit sends an empty id, which gives an item of just the date and a
            // comma. That item is toggled like any other.
            val habitId = intent.extras?.getString("habitId").orEmpty()
            // For example, with today written as T and habit id a, the item is "T,a".
            val item = "${formattedCurrentDate},${habitId}"

            val editor = sharedPreferences.edit()
            if (dataList != null) {
                if (!dataList.contains(item)) {
                    // Appends with a leading separator. On an empty store this yields "|T,a",
                    // whose first entry is empty and matches no habit.
                    editor.putString("flutter.checkedHabits", "${data}|${item}")
                    editor.apply()

                    // On recent Android versions the platform limits getRunningTasks to the
                    // caller's own tasks, so only this app's tasks are examined.
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE)
                    var found = false
                    for (taskInfo in runningTasks) {
                        if (taskInfo.baseActivity?.className.equals(MainActivity::class.java.name)) {
                            found = true
                            break
                        }
                    }
                    if (found) {
                        // The intent is built but not started
                        val mainActivityIntent = Intent(context, MainActivity::class.java)
                    }

                } else {

                    // Uncheck: drop today's entry for this habit
                    val remaining: MutableList<String> = mutableListOf()
                    // Removes every copy of today's item, so duplicates are cleared in one tap.
                    // Entries for other habits or other days are kept.
                    for (entry in dataList) {

                        if (entry != item) {
                            remaining.add(entry)
                        }
                    }
                    editor.putString("flutter.checkedHabits", remaining.joinToString("|"))
                    editor.apply()
                }
            }

            val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            val allWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context.packageName,
                    HomeWidgetExampleProvider::class.java.name
                )
            )
            // Redraws after the toggle. A newly checked habit is filtered out by
            // removeCheckedHabits, and the habits below it move up a row.
            onUpdate(context, appWidgetManager, allWidgetIds)
        }
    }
}
