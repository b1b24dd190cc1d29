/*
 * Renders the full-width, success-coloured primary button for a document, whose click handler and
 * label both come from helpers that take the document kind.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton

@Composable
internal fun PostButtonItem(
    kind: DocumentKind,
    edit: () -> Unit,
    posting: MutableState<Boolean>,
    confirmPost: MutableState<Boolean>,
) {
    // The handler is whatever documentDetailEditOrConfirm returns for kind, confirmPost and edit,
    // and it is built on each recomposition; the button is disabled while posting is true, and the
    // label helper also receives posting.
    KobiButton(
        documentDetailEditOrConfirm(kind, confirmPost, edit), Modifier.fillMaxWidth().height(54.dp),
        enabled = !posting.value, shape = RoundedCornerShape(15.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Success)
    ) { DocumentDetailPostLabel(kind, posting) }
}
