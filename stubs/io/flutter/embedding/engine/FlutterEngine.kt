// Stand-in for the Flutter engine's FlutterEngine: it only holds the plugins added to it, so that
// one can ask which are registered. No Dart runs here.
package io.flutter.embedding.engine

class FlutterEngine {
    val plugins: MutableList<Any> = mutableListOf()
}
