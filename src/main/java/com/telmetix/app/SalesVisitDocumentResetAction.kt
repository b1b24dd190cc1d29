/*
 * Prepares and opens the document reset confirmation by clearing the reason and setting together
 * from the posted record's requiresTogether flag, then showing the dialog.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool

class SalesVisitDocumentResetAction(
    private val reason: MutableState<String>,
    private val posted: MutableState<JsonObject?>,
    private val together: MutableState<Boolean>,
    private val confirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSalesVisitDocumentReason(reason, "")
        // This is false when nothing is posted, because a null result does not equal true.
        setSalesVisitDocumentTogether(together, getSalesVisitDocumentPosted(posted)?.let { sBool(it, "requiresTogether") } == true)
        setSalesVisitDocumentConfirm(confirm, true)
    }
}
