/*
 * Renders a sales count's note field and its review action buttons, all disabled while saving is
 * true. The buttons do not act directly: each only stores an (action key, confirmation label) pair
 * in pending for other code to handle.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.SalesCountReviewNoteItem(note: MutableState<String>, status: Long, pending: MutableState<Pair<String, String>?>, saving: MutableState<Boolean>) {
    // Input longer than 1000 characters is ignored
    OutlinedTextField(note.value, { if (it.length <= 1000) note.value = it }, label = { Text("İşlem notu") }, enabled = !saving.value)
    // Status 1 offers approve or reject, status 2 offers only reverse, and any other status shows
    // no buttons.
    if (status == 1L) {
        Button({ pending.value = "approve" to "Sayımı onayla ve borcu işle" }, enabled = !saving.value) { Text("Onayla ve borcu işle") }
        TextButton({ pending.value = "reject" to "Sayımı reddet" }, enabled = !saving.value) { Text("Reddet") }
    }
    if (status == 2L) TextButton({ pending.value = "reverse" to "Sayımı ve borcu ters kayıtla geri al" }, enabled = !saving.value) { Text("Borcu geri al") }
}
