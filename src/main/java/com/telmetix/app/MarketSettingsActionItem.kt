/*
 * Renders one refresh button inside a lazy list item. The click passes the coroutine scope, busy
 * state, identity, origin and error state to runMarketSettingsAction, along with a block that
 * calls readMarketSettings. That block hands readMarketSettings the form, values, branch, options
 * and logo states to fill in.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.MarketBranchOptions
import com.telmetix.app.data.MarketSettingsForm
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.MarketSettingsActionItem(
    isGeliver: Boolean,
    identity: MobileSessionScope,
    origin: String,
    formState: MutableState<MarketSettingsForm?>,
    valuesState: MutableState<Map<String, String>>,
    optionBranchState: MutableState<String?>,
    optionsState: MutableState<MarketBranchOptions?>,
    logoState: MutableState<MarketLogo?>,
    coroutine: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    Button(
        onClick = {
            runMarketSettingsAction(coroutine, busyState, identity, origin, errorState) {
                // The isGeliver flag is only forwarded here; this composable never reads it
                // itself.
                readMarketSettings(
                    isGeliver,
                    identity,
                    origin,
                    formState,
                    valuesState,
                    optionBranchState,
                    optionsState,
                    logoState,
                )
            }
        },
    ) { Text("Yenile") }
}
