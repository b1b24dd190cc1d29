/*
 * Renders one lazy-list item with a feature choice built from the model's "features" rows, and
 * selecting an option writes it to the shared feature state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class SocialFeatureItem(
    private val model: JsonObject,
    private val enabled: Boolean,
    private val feature: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SocialChoice(
            label = "Özellik",
            values = socialRows(
                model,
                "features"
            ).map {
                // Each row becomes a value-to-label pair, and the value is what onSelected stores
                // and selectedValue is compared against.
                sText(it, "value") to
                    sText(it, "label")
            },
            selectedValue = feature.value,
            enabled = enabled,
            onSelected = { feature.value = it }
        )
    }
}
