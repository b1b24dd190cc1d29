package com.telmetix.app

import android.app.Application
import androidx.compose.ui.platform.AndroidUiDispatcher
import java.lang.reflect.Method
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.TestLifecycleApplication

/**
 * The tests' application (robolectric.properties). Compose's AndroidUiDispatcher.Main lives as long as the JVM and posts
 * one callback at a time to the main looper, where its snapshot manager applies the states written outside a composition.
 * A state written after a test's last idle (a rules test writes plain states; a reply lands after the test) leaves that
 * callback in the queue that Robolectric drops between tests: the dispatcher then waits for it forever, and every later
 * Compose test stops in "Compose did not get idle". Before each test the dropped callback is run.
 */
class JobTestApplication : Application(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        if (field("scheduledTrampolineDispatch").getBoolean(dispatcher)) (field("dispatchCallback").get(dispatcher) as Runnable).run()
    }

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) = Unit
}
