/*
 * Draws the text inside a cancel button in one of two modes. When a cancelTogetherState is given,
 * it shows the dialog's confirm label; otherwise it shows a bold label driven by cancelling.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.FontWeight

internal class CancelButtonLabel(
    private val cancelling: MutableState<Boolean>,
    private val linkedFamily: String? = null,
    private val cancelTogetherState: MutableState<Boolean>? = null,
) {
    /** The cancel dialog's confirm label, which can offer to cancel linked documents together. */
    constructor(linkedFamily: String?, cancelTogetherState: MutableState<Boolean>) :
        this(mutableStateOf(false), linkedFamily, cancelTogetherState)

    @Composable
    operator fun invoke(scope: RowScope) {
        // Dialog mode wins whenever the toggle state exists, and the fresh cancelling state from
        // the secondary constructor is never read.
        if (cancelTogetherState != null) {
            // Shows "Birlikte iptal et" only when there is a linked family and the toggle is true;
            // if either is missing, it shows "İptal et".
            Text(
                text = if (
                    linkedFamily != null &&
                    cancelTogetherState.value
                ) "Birlikte iptal et" else "İptal et",
            )
            return
        }
        Text(
            text = if (cancelling.value) "İptal ediliyor..." else "Belgeyi iptal et",
            fontWeight = FontWeight.Bold,
        )
    }
}
