/*
 * Renders the required new-status picker inside a form field whose message appears once validation
 * has been triggered and the status is still invalid.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StatusFieldItem(
    private val invalidStatus: Boolean,
    private val statusValidation: MutableState<Int>,
    private val options: List<Pair<Int, String>>,
    private val busy: MutableState<Boolean>,
    private val target: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Both conditions must hold, so a counter of 0 with an invalid status, or any positive
        // counter with a valid one, shows no message.
        val message = if (statusValidation.value > 0 && invalidStatus) "Yeni durumu seçin." else null
        MobileFormField(
            message,
            statusValidation.value.takeIf { message != null }
        ) {
            SimplePicker(
                requiredLabel("Yeni durum"),
                options,
                target.value
            ) { v -> if (!busy.value) target.value = v }
        }
    }

}
