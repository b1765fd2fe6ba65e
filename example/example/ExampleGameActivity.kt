package example

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig

/** An example game's activity: all a game does to start the SDK. */
class ExampleGameActivity : Activity(), ActivityResultRegistryOwner, LifecycleOwner {
    private var state = Lifecycle.State.INITIALIZED

    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState: State get() = state
        override fun addObserver(observer: LifecycleObserver) = Unit
        override fun removeObserver(observer: LifecycleObserver) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = Lifecycle.State.CREATED
        SayKit.attachActivity(this)
        SayKit.Callbacks.setInitStateChangedCallback { println("[game] init state: $it") }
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
