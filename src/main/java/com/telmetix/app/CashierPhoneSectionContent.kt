/*
 * Renders the phone number field inside a MobileFormField. The field is marked as an error, with
 * phoneProblem shown beneath it, only after at least one validation attempt. Unlike the customer
 * fields, edits are stored as typed with no length cap. The field is disabled while busy is true.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CashierPhoneSectionContent(
    private val phoneProblem: String?,
    private val validationAttempts: MutableIntState,
    private val phone: MutableState<String>,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // A scroll is requested with the attempt count whenever phoneProblem is set after an
        // attempt, with no check on other fields. The customer fields ask for a scroll to the
        // identity number only when phoneProblem is null, so at most one of the two asks.
        MobileFormField(
            error = if (validationAttempts.intValue > 0) phoneProblem else null,
            scrollRequest = if (validationAttempts.intValue > 0 && phoneProblem != null) validationAttempts.intValue else null,
        ) {
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = { phone.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !(busy.value),
                    isError = (if (validationAttempts.intValue > 0) phoneProblem else null) != null,
                    singleLine = true,
                    placeholder = { Text("0555 555 55 55") },
                    trailingIcon = {
                        Text(
                            "TR",
                            modifier = Modifier.padding(end = 12.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                    },
                    supportingText = {
                        if ((if (validationAttempts.intValue > 0) phoneProblem else null) != null) {
                            // The !! holds because the enclosing check passes only when
                            // phoneProblem is non-null, and that constructor value cannot change
                            // in between.
                            Text(
                                text = phoneProblem!!,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                )
        }
    }
}
