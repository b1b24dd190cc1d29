package com.telmetix.app

import androidx.compose.runtime.MutableState

// Click handler of the label print button: marks the label as being printed.
internal fun marketOrderPrintLabelClick(printingLabelState: MutableState<Boolean>): () -> Unit = {
    printingLabelState.value = true
}
