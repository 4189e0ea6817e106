// Replacement for the shared_preferences plugin's Android class, which GeneratedPluginRegistrant
// adds to the engine. Its Dart calls keep their keys, "flutter."-prefixed, in the
// FlutterSharedPreferences file, which the widget reads directly.
package io.flutter.plugins.sharedpreferences

class SharedPreferencesPlugin
