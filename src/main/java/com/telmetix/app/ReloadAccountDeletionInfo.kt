/*
 * Suspending reload path used by the retry handler; it calls the same load function as the initial
 * load.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope

internal suspend fun reloadAccountDeletionInfo(identity: MobileSessionScope, origin: String, info: MutableState<AccountDeletionInfo?>, email: MutableState<String>) {
    load(identity, origin, info, email)
}
