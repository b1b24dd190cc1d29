/*
 * Launches the app's UI and prepares its session in the background. Each incoming intent, whether
 * from launch or from onNewIntent, is stored in observable Compose state so the UI can react to it
 * and clear it through consumeNotificationIntent. Startup runs on the IO dispatcher and is handed
 * to App as a Deferred, so content is set before the session is known.
 */
package com.telmetix.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ServiceReadCache
import com.telmetix.app.notifications.MarketPush
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class MainActivity : ComponentActivity() {
    var notificationIntent by mutableStateOf<Intent?>(null)
        private set

    fun consumeNotificationIntent() {
        notificationIntent = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the activity's intent keeps getIntent in step with the newest notification.
        setIntent(intent)
        notificationIntent = intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notificationIntent = intent
        val startup = lifecycleScope.async(Dispatchers.IO) {
            ApiProvider.initialize(applicationContext)
            try {
                RestoredSession(ApiProvider.sessionPermissions())
            } catch (throwable: CancellationException) {
                // Rethrown so cancellation of the lifecycle scope is not turned into an offline
                // fallback.
                throw throwable
            } catch (throwable: Exception) {
                // Fall back to the stored offline session when the failure allows it
                if (ServiceReadCache.mayUseAfter(throwable)) {
                    ApiProvider.restoreOfflineSession()?.let { permissions ->
                        RestoredSession(permissions, offline = true)
                    }
                } else null
            }
        }
        MarketPush.initialize(applicationContext)
        setContent { App(startup) }
    }
}
