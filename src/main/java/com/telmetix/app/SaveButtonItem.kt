/*
 * Provides two save buttons for lazy lists. The class takes a validation message that was computed
 * elsewhere. The extension checks ownership and a non-blank code and name itself. Both disable the
 * button while saving is true and show SaveButtonLabel, which reads the same saving state for its
 * caption.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton

internal class SaveButtonItem(
    private val validation: String?,
    private val saving: MutableState<Boolean>
) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        val fillMaxWidth = Modifier.fillMaxWidth().height(58.dp)
        val shape = RoundedCornerShape(17.dp)
        // Enabled only when no save is running and validation is null. Any message disables the
        // button.
        val enabled = !saving.value && validation == null
        // SetSavingAction sets saving to true, which disables the button and changes the label on
        // the next recomposition.
        val onSave = remember { SetSavingAction(saving) }
        KobiButton(onSave, fillMaxWidth, enabled, shape) {
            SaveButtonLabel(saving)
        }
    }
}

@Composable
internal fun LazyItemScope.SaveButtonItem(
    savingDelegate: MutableState<Boolean>,
    ownedDelegate: MutableState<Boolean>,
    codeDelegate: MutableState<String>,
    nameDelegate: MutableState<String>,
) {
    KobiButton(
        onClick = remember { SaveClickCallback(savingDelegate) },
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp),
        enabled = !savingDelegate.value && ownedDelegate.value &&
            codeDelegate.value.isNotBlank() && nameDelegate.value.isNotBlank(),
    ) {
        SaveButtonLabel(savingDelegate)
    }
}
