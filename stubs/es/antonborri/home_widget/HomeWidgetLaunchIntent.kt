// Replacement for the home_widget plugin's HomeWidgetLaunchIntent: a PendingIntent that opens an
// activity of the app, with the given URI as its data.
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object HomeWidgetLaunchIntent {
    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>, uri: Uri? = null): PendingIntent {
        val intent = Intent(context, activityClass).setData(uri)
        return PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
