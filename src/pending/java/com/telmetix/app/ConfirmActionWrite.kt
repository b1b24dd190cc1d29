/*
 * Carries out a loyalty action once the user has confirmed it. Invoking it closes the confirmation
 * by nulling its state. It then hands the action's path and body to write, along with the shared
 * saving, loading, error, notice and refresh states and a fixed success message.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class ConfirmActionWrite(
    private val action: LoyaltyAction,
    private val confirmationState: MutableState<LoyaltyAction?>,
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val errorState: MutableState<String?>,
    private val noticeState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The confirmation is cleared before write is called, so it is already dismissed when the
        // request starts, whatever the request's outcome.
        confirmationState.value = null

        write(
            scope = scope,
            savingState = savingState,
            loadingState = loadingState,
            identity = identity,
            origin = origin,
            errorState = errorState,
            noticeState = noticeState,
            refreshState = refreshState,
            path = action.path,
            body = action.body,
            success = "Sadakat işlemi tamamlandı."
        )
    }
}
