package example

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState

/** An example game's activity: all a game does to start the SDK. */
class ExampleGameActivity : Activity(), ActivityResultRegistryOwner, LifecycleOwner {
    private var state = Lifecycle.State.INITIALIZED

    /** Every init state the SDK reported, in order. */
    val initStates = java.util.concurrent.CopyOnWriteArrayList<SayKitInitState>()

    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState: State get() = state
        override fun addObserver(observer: LifecycleObserver) = Unit
        override fun removeObserver(observer: LifecycleObserver) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = Lifecycle.State.CREATED
        // The callback is set first so that it also hears the states of the app-start half.
        SayKit.Callbacks.setInitStateChangedCallback {
            initStates.add(it)
            println("[game] init state: $it")
        }
        SayKit.attachActivity(this)
        SayKit.initIfNeeded(SayKitConfig())
    }

    override fun onResume() {
        super.onResume()
        state = Lifecycle.State.RESUMED
    }

    override fun onPause() {
        state = Lifecycle.State.STARTED
        super.onPause()
    }

    override fun onDestroy() {
        state = Lifecycle.State.DESTROYED
        super.onDestroy()
    }
}
