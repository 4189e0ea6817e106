// Stand-in for the Flutter engine's FlutterActivity: the engine is the app's host and is not
// rebuilt here. It makes a FlutterEngine on create and hands it to configureFlutterEngine, as the
// real one does; it runs no Dart and renders nothing.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
