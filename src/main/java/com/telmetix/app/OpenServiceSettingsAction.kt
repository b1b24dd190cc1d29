/*
 * Callback that replaces the shared link state with a fixed title and route pair.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OpenServiceSettingsAction(private val linkState: MutableState<Pair<String?, String?>?>) : Function0<Unit> {
    override fun invoke() {
        linkState.value = "Servis Ayarları" to "/yonetim/servis-ayarlari"
    }
}
