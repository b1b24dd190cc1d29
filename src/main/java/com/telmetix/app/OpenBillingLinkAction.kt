/*
 * Callback that publishes a fixed title and route pair into the shared link state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OpenBillingLinkAction(private val linkState: MutableState<Pair<String?, String?>?>) : Function0<Unit> {
    override fun invoke() {
        linkState.value = "Fatura ve Hatırlatma SMS" to "/yonetim/finans-sms"
    }
}
