package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/**
 * Content for the identity number field. It uses a number keyboard and is disabled while busy is
 * true.
 */
internal class CashierIdentityNumberFieldContent(
    private val identityNumber: MutableState<String>,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        if (isTraceInProgress()) traceEventStart(-1501811250, changed, -1, "com.telmetix.app.CashierCreateCustomerDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CashierScreen.kt:1464)")

        // The change handler is kept across recompositions
        composer!!.startReplaceGroup(733585982)
        // The handler is remembered without keys. It keeps writing to the identityNumber state
        // captured first, even if a later instance holds another state.
        var identityNumberChange = composer.rememberedValue()
        if (identityNumberChange === Composer.Empty) {
            identityNumberChange = CashierIdentityNumberChangeHandler(this.identityNumber)
            composer.updateRememberedValue(identityNumberChange)
        }
        // This must pair with the start call above. An unbalanced group corrupts the slot table.
        composer.endReplaceGroup()
        OutlinedTextField(
            value = this.identityNumber.value,
            onValueChange = identityNumberChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_55$app_release`(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        if (isTraceInProgress()) traceEventEnd()
        return
    }
}
