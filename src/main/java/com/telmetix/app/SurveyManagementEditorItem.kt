/*
 * Renders a survey editor form inside a lazy list item, binding each input to a state holder owned
 * by the caller. The class only reads and writes those holders, so every edit lands in the
 * caller's state and triggers recomposition there. The route list comes from data, and the
 * restrict section adds Excel template and file-picking actions. The busy flag disables the name
 * field and the restrict section's buttons.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

/**
 * The Mutable* parameters are shared with the caller, while busy, selected, data and the callbacks
 * are plain values fixed for this instance.
 */
private class SurveyManagementEditorItem(
    private val name: MutableState<String>,
    private val route: MutableLongState,
    private val start: MutableState<String>,
    private val bounded: MutableState<Boolean>,
    private val end: MutableState<String>,
    private val stage: MutableIntState,
    private val users: MutableState<Set<Long>>,
    private val active: MutableState<Boolean>,
    private val required: MutableState<Boolean>,
    private val restrict: MutableState<Boolean>,
    private val excel: MutableState<String?>,
    private val excelError: MutableState<String?>,
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val template: () -> Unit,
    private val selected: JsonObject?,
    private val data: JsonObject,
    private val busy: Boolean,
    private val responses: (() -> Unit)?,
) {

    @Composable
    fun LazyItemScope.Content() {
        // The answers button appears only when a responses callback is supplied; null hides it.
        responses?.let { TextButton(it) { Text("Cevaplar") } }
        OutlinedTextField(name.value, { name.value = it }, enabled = !busy, label = { Text("Anket adı") })
        // The first option uses 0L to stand for all routes, so a stored route of 0 selects that
        // option.
        SurveyChoice(
            "Rota",
            route.longValue,
            listOf(0L to "Tüm rotalar") + sRows(data, "routes").map { sId(it, "id") to sText(it, "name") },
        ) { route.longValue = it }
        DateField(start.value, "Başlangıç", { start.value = it })
        Row {
            Checkbox(bounded.value, { bounded.value = it })
            Text("Bitiş tarihi kullan")
        }
        // When end is blank the field shows start instead, but end.value stays blank until the
        // user picks a date.
        if (bounded.value) DateField(end.value.ifBlank { start.value }, "Bitiş", { end.value = it })
        // Stage values are 1-based: a stage of 2 selects surveyStages[1], and the chosen Long is
        // narrowed back to Int.
        SurveyChoice("Gösterim aşaması", stage.intValue.toLong(), surveyStages.indices.map { (it + 1).toLong() to surveyStages[it] }) { stage.intValue = it.toInt() }
        surveyUsers.forEach { (id, label) ->
            Row {
                // Each toggle replaces the set with a new one so Compose sees the change; as a
                // Set, adding an id that is already present leaves it unchanged.
                Checkbox(id in users.value, { checked -> users.value = if (checked) users.value + id else users.value - id })
                Text(label)
            }
        }
        Row { Checkbox(active.value, { active.value = it }); Text("Aktif") }
        Row { Checkbox(required.value, { required.value = it }); Text("Doldurulması zorunlu") }
        Row { Checkbox(restrict.value, { restrict.value = it }); Text("Yalnız Excel listesindeki müşteriler") }
        if (restrict.value) {
            TextButton(template, enabled = !busy) { Text("Şablon indir") }
            TextButton({ picker.launch(excelMimeTypes) }, enabled = !busy) {
                Text(if (excel.value == null) "Excel dosyası seç" else "Excel dosyasını değiştir")
            }
            // With no file chosen, the count shown is read from selected under "customerCount", or
            // 0 when selected is null.
            Text(if (excel.value != null) "Excel dosyası seçildi." else "${selected?.let { sId(it, "customerCount") } ?: 0L} müşteri kayıtlı.")
            // The error text appears only while excelError holds a message.
            excelError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }

}
