/*
 * Hosts the Flutter app that the widget's launch intents open, and registers the generated plugins
 * on its engine when the engine is configured.
 */
package com.jalbetec.planner.goals.journal.habittracker

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }
}
