/*
 * Retry callback that reruns the account-deletion info load inside runAction, handing it the
 * coroutine scope, busy flag, session, origin and error state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class RetryLoadHandler(private val identity: MobileSessionScope, private val origin: String, private val info: MutableState<AccountDeletionInfo?>, private val email: MutableState<String>, private val coroutine: CoroutineScope, private val busy: MutableState<Boolean>, private val error: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // The reload gets the same info and email states the screen already holds, so a successful
        // retry writes into the state the screen is already showing.
        runAction(coroutine, busy, identity, origin, error) { reloadAccountDeletionInfo(identity, origin, info, email) }
    }
}
