package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Purchase invoices go back to editing; other kinds ask for posting confirmation. */
internal fun documentDetailEditOrConfirm(
    kind: DocumentKind,
    confirmPost: MutableState<Boolean>,
    edit: () -> Unit,
): () -> Unit =
    {
        if (kind == DocumentKind.PurchaseInvoice) {
            edit()
        } else {
            // This only raises the flag; nothing is posted at this point.
            confirmPost.value = true
        }
    }
