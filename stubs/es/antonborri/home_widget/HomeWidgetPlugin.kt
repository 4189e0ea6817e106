// Replacement for the home_widget plugin's Android plugin class, which GeneratedPluginRegistrant
// adds to the engine. The app's widget data lives in the SharedPreferences file named here.
package es.antonborri.home_widget

class HomeWidgetPlugin {
    companion object {
        const val PREFERENCES = "HomeWidgetPreferences"
    }
}
