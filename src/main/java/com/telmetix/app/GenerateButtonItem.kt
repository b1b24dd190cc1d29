/*
 * Renders a lazy-list button that generates a social image for one product and then reloads its
 * image options. A click writes to MutableState owned by the caller: busy becomes true, the error
 * is cleared and the stage resets to "validating". It then launches a coroutine in the given scope
 * that sends the form fields and lets the network call push stage updates. Whatever the outcome,
 * options for the current page are reloaded and busy is cleared last, so the UI stays blocked
 * until both calls finish.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the screen's state objects rather than their values, so each click reads the current
 * toggles and writes results back where the screen sees them.
 */
private class GenerateButtonItem(
    private val enabled: Boolean,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val stage: MutableState<String>,
    private val productId: Long,
    private val session: JsonObject,
    private val ratio: MutableState<String>,
    private val marketPrice: MutableState<Boolean>,
    private val showPrice: MutableState<Boolean>,
    private val showStock: MutableState<Boolean>,
    private val showFeatures: MutableState<Boolean>,
    private val cta: MutableState<String>,
    private val limited: MutableState<Boolean>,
    private val shipping: MutableState<Boolean>,
    private val offer: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val options: MutableState<JsonObject?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        KobiButton(
            enabled = enabled,
            onClick = {
                busy.value = true
                error.value = null
                stage.value = "validating"
                scope.launch {
                    // Failure is caught here so that the options refresh and the busy reset below
                    // still run.
                    runCatching {
                        // Fields are sent as strings: toggles become "true" or "false", and
                        // PriceSource is "market" when marketPrice is set, otherwise "sales".
                        SocialImageNetwork.generate(
                            productId,
                            mapOf(
                                "__RequestVerificationToken" to session.get("requestVerificationToken").asString,
                                "Ratio" to ratio.value,
                                "PriceSource" to if (marketPrice.value) "market" else "sales",
                                "ShowPrice" to showPrice.value.toString(),
                                "ShowStock" to showStock.value.toString(),
                                "ShowFeatures" to showFeatures.value.toString(),
                                "CallToAction" to cta.value,
                                "LimitedStock" to limited.value.toString(),
                                "FreeShipping" to shipping.value.toString(),
                                "SpecialOffer" to offer.value.toString(),
                            ),
                            { newStage: String -> stage.value = newStage },
                        )
                    }.onFailure {
                        // Only messages from the image service are shown as they are.
                        error.value = (it as? SocialImageException)?.message ?: "Görsel oluşturulamadı."
                    }
                    // A failed refresh leaves the previous options in place.
                    runCatching { SocialImageNetwork.options(productId, page.value) }
                        .onSuccess { options.value = it }
                    busy.value = false
                }
            },
        ) {
            Text("Görsel oluştur")
        }
    }
}
