/*
 * Renders the form's full-width save button, whose only action is setting the shared saving flag;
 * it is enabled only when name and symbol are non-blank and saving is false.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton

internal class UnitFormSaveItem(
    private val saving: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val symbol: MutableState<String>,
    private val parent: MutableState<Long>,
    private val ratio: MutableState<String>,
    private val id: Long?
) {
    /**
     * The label depends on whether id is null; e.g. parent 3 with ratio "0" keeps the button
     * disabled, while parent 0 ignores ratio.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // A positive ratio is only required when a parent unit is selected
        KobiButton({ saving.value = true }, Modifier.fillMaxWidth().height(54.dp), !saving.value && name.value.isNotBlank() && symbol.value.isNotBlank() && (parent.value == 0L || ratio.value.decimal() > 0.0)) { SaveActionLabel(if (id == null) "Oluştur" else "Kaydet") }
    }
}
