/*
 * Suspending entry point that passes the session, origin, info and email states straight to load.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope

internal suspend fun loadAccountDeletionInfo(identity: MobileSessionScope, origin: String, info: MutableState<AccountDeletionInfo?>, email: MutableState<String>) {
    load(identity, origin, info, email)
}
