package com.telmetix.app

import androidx.compose.runtime.MutableState

// Click handler of the save button: marks the decision as being saved.
internal fun marketDecisionSaveClick(savingState: MutableState<Boolean>): () -> Unit = {
    savingState.value = true
}
