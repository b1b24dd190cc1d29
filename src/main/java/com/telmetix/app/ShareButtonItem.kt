/*
 * Shows a full-width outlined share button. A click sets sharing to true, which turns the button's
 * third argument to false and switches the label to its progress text.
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
import com.telmetix.design.KobiOutlinedButton

internal class ShareButtonItem(private val sharing: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val shape: RoundedCornerShape = RoundedCornerShape(15.dp)
        // Remembered without keys, so one ShareClickAction, bound to the first sharing holder,
        // lasts as long as this item stays in composition.
        val onClick = remember { ShareClickAction(sharing) }
        KobiOutlinedButton(
            onClick,
            Modifier.fillMaxWidth().height(52.dp),
            !sharing.value,
            shape,
        ) {
            ShareButtonLabel(sharing)(this)
        }
    }
}
