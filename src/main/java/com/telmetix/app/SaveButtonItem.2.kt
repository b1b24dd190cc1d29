package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.design.KobiButton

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
