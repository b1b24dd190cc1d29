/*
 * Callback storing a non-null fixed title and route pair in the shared link state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OpenTemplatesAction(private val linkState: MutableState<Pair<String?, String?>?>) : Function0<Unit> {
    override fun invoke() {
        linkState.value = "Servis mesaj şablonları" to "/yonetim/sms-entegrasyonu/sablonlar"
    }
}
