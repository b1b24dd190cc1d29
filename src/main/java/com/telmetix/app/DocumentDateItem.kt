/*
 * Wraps the date field in a form field that shows an error only after a save attempt, when
 * LocalDate.parse rejects the text.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@Composable
internal fun LazyItemScope.DocumentDateItem(
    attemptedDocumentSave: MutableState<Boolean>,
    date: MutableState<String>
) {
    MobileFormField(
        if (attemptedDocumentSave.value) {
            // Empty text also throws here, so it counts as invalid.
            runCatching { LocalDate.parse(date.value) }.fold(
                {
                    null
                },
                { "Geçerli bir belge tarihi seçin." }
            )
        } else {
            null
        },
        null
    ) {
        DocumentDateFieldContent(date)
    }
}
