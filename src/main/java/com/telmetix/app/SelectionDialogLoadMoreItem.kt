/*
 * A full-width text button placed as a list row in a selection dialog. Each click raises the
 * shared result limit through SelectionDialogIncreaseLimitAction, and the label comes from
 * SelectionDialogLoadMoreLabel.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiTextButton

internal class SelectionDialogLoadMoreItem(
    private val resultLimitDelegate: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A new action object is built on each composition, and every one of them writes to the
        // same MutableIntState.
        KobiTextButton(
            onClick = SelectionDialogIncreaseLimitAction(resultLimitDelegate),
            modifier = Modifier.fillMaxWidth(),
            content = { SelectionDialogLoadMoreLabel() }
        )
    }
}
