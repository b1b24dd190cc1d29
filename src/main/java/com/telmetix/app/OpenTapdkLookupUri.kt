/*
 * Opens a fixed web address through the Compose UriHandler; if that fails, it records an error
 * message and turns the lookup flag off.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

internal class OpenTapdkLookupUri(
    private val uriHandler: UriHandler,
    private val error: MutableState<String?>,
    private val tapdkLookup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {

        try {

            uriHandler.openUri("https://tadbsatisbelgesi.tarimorman.gov.tr/KamuyaAcik/AyrintiliSorgu")

        } catch (e: Throwable) {

            // Any Throwable is caught here, so a failed open never reaches the caller.
            error.value = "Resmî sorgu açılamadı."

            tapdkLookup.value = false

        }

    }
}
