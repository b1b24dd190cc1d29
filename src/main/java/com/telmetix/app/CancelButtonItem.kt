/*
 * Renders the full-width outlined cancel button for a lazy list row. A click runs a
 * CancelClickAction, which clears the linked review and error and then raises confirmCancel. The
 * label and the button's third argument both follow cancelling, and that argument is false while a
 * cancel is running.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

internal class CancelButtonItem(
    private val linkedReview: MutableState<JsonObject?>,
    private val linkedError: MutableState<String?>,
    private val cancelling: MutableState<Boolean>,
    private val confirmCancel: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val shape: RoundedCornerShape = RoundedCornerShape(15.dp)
        val colors: ButtonColors = ButtonDefaults.outlinedButtonColors(contentColor = Coral)
        // Keyed on the two state holders themselves, not on their values, so recompositions reuse
        // the same action while those holders stay the same.
        val onClick = remember(linkedReview, linkedError) {
            CancelClickAction(linkedReview, linkedError, confirmCancel)
        }
        KobiOutlinedButton(
            onClick,
            Modifier.fillMaxWidth().height(52.dp),
            !cancelling.value,
            shape,
            colors,
        ) {
            CancelButtonLabel(cancelling)(this)
        }
    }
}
