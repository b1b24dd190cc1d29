/*
 * Draws one full-width button for the action string at the given index. That string sets the click
 * handler, the container color and the label. The button is enabled only while both the saving and
 * the loading states are false.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

class ItemContent4(
    private val items: List<String>,
    private val dataDelegate: MutableState<JsonObject?>,
    private val actionDelegate: MutableState<String?>,
    private val shippingDelegate: MutableState<ShippingPrice?>,
    private val decisionDelegate: MutableState<String?>,
    private val savingDelegate: MutableState<Boolean>,
    private val loadingDelegate: MutableState<Boolean>,
    private val pickup: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val action = items[index]
        KobiButton(
            onClick = remember(action, dataDelegate, actionDelegate, shippingDelegate, decisionDelegate) {
                // The saving and loading states are not remember keys, so a change to them keeps
                // this handler. A different action or a different delegate object builds a new
                // ItemAction11.
                ItemAction11(action, dataDelegate, actionDelegate, shippingDelegate, decisionDelegate)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !savingDelegate.value &&
                !loadingDelegate.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (action == "cancel-and-refund") {
                    // Only an exact match on cancel-and-refund gets the error color; every other
                    // action gets Teal.
                    MaterialTheme.colorScheme.error
                } else {
                    Teal
                },
            ),
        ) { MarketActionLabel(action, pickup) }
    }
}
