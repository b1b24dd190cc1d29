/*
 * Polls the server for the session's permissions at a fixed interval until logout is requested,
 * and stores each successful result in permissionsState. On an HTTP 401 it stops location
 * tracking, clears the session and switches to the login screen with a notice. Any other failure
 * is ignored, and the loop retries after the next interval.
 */
package com.telmetix.app

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import retrofit2.HttpException

internal suspend fun sessionCheckLoop(
    lastSessionCheck: Ref.LongRef,
    sessionCheckInterval: Long,
    appContext: Context,
    logoutRequestedState: MutableState<Boolean>,
    permissionsState: MutableState<Set<String>>,
    screenState: MutableState<Screen>,
    sessionNoticeState: MutableState<String?>,
) {
    while (!logoutRequestedState.value) {
        val elapsed = SystemClock.elapsedRealtime() - lastSessionCheck.element

        // Waits only for the rest of the interval: with a 60000 ms interval and 15000 ms elapsed
        // it sleeps 45000 ms, and an overdue check is clamped to 0.
        delay((sessionCheckInterval - elapsed).coerceAtLeast(0L))

        try {

            permissionsState.value = ApiProvider.sessionPermissions()

        }

        catch (exception: CancellationException) {

            // Rethrown so that coroutine cancellation is not swallowed by the generic catch below.
            throw exception

        }

        catch (exception: HttpException) {

            // 401 means the session is no longer valid: stop tracking and return to login.
            if (exception.code() == 401 && !logoutRequestedState.value) {

                ServiceLocationTracking.stop(appContext)

                ApiProvider.clearSession()

                permissionsState.value = emptySet()

                screenState.value = Screen.Login

                sessionNoticeState.value =
                    "Oturumunuz sona erdi veya başka cihazda giriş yapıldı. Gönderilmemiş kayıtlar bu cihazda korunuyor."

                break

            }

        }

        catch (_: Exception) {
        }

        lastSessionCheck.element = SystemClock.elapsedRealtime()

    }

}
