/*
 * Shows paging controls for a product's images inside a lazy list. Back and forward buttons step a
 * shared page counter, and a label shows the current page over the total read from the options
 * object. A refresh button fetches options for the current page in a coroutine and writes either
 * the result or an error message into shared state. Every button is disabled while the shared busy
 * flag is set.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PagerControlsItem(
    private val options: JsonObject,
    private val pageState: MutableState<Int>,
    private val busyState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val productId: Long,
    private val optionsState: MutableState<JsonObject?>,
    private val errorState: MutableState<String?>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            KobiTextButton(
                onClick = { pageState.value = pageState.value - 1 },
                enabled = pageState.value > 1 && !busyState.value,
            ) {
                Text("<")
            }
            // Gson's JsonObject.get returns null for an absent key, so the options must contain
            // "imagePages" as a number or this call throws. On page 2 of 5 the label reads "2 /
            // 5".
            Text("${pageState.value} / ${options["imagePages"].asInt}")
            KobiTextButton(
                onClick = { pageState.value = pageState.value + 1 },
                enabled =
                    pageState.value < options["imagePages"].asInt &&
                        !busyState.value,
            ) {
                Text(">")
            }
            KobiTextButton(
                onClick = {
                    scope.launch {
                        // runCatching turns any exception from the fetch into a failure, so a
                        // network error sets errorState instead of escaping the coroutine.
                        runCatching {
                            SocialImageNetwork.options(productId, pageState.value)
                        }
                            .onSuccess { optionsState.value = it }
                            .onFailure { errorState.value = "Görseller yenilenemedi." }
                    }
                },
                enabled = !busyState.value,
            ) {
                Text("Yenile")
            }
        }
    }
}
