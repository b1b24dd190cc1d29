package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.google.gson.JsonObject
import androidx.compose.ui.unit.dp

// The price-change screen's card, field, product header and load/error notices.

@Composable
internal fun PremiumCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** A labelled text field; [icon] names the field's symbol and is shown as its leading hint. */
@Composable
internal fun PremiumField(value: String, onValueChange: (String) -> Unit, label: String, icon: String, placeholder: String = "") {
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        placeholder = if (placeholder.isEmpty()) null else ({ Text(placeholder) }),
    )
}

/** A product's row in the matrix: its name, a staging box and the button that opens its rules. */
@Composable
internal fun PriceMatrixProductHeader(title: String, open: () -> Unit, openLabel: String, staged: Set<Long>, checked: Boolean, toggle: (Set<Long>) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = { toggle(staged) })
        Text(title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        TextButton(open) { Text(openLabel) }
    }
}

internal object Invoice {
    /** While [error] is null a spinner with [loading]; else the error and a retry button. */
    @Composable
    fun BusyOrError(loading: String, error: String?, retryLabel: String, retry: () -> Unit) {
        if (error == null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CircularProgressIndicator()
                Text(loading)
            }
        } else {
            Text(error, color = MaterialTheme.colorScheme.error)
            TextButton(retry) { Text(retryLabel) }
        }
    }

    /** The error under a form, in a box with [radius] dp corners; nothing when there is none. */
    @Composable
    fun Notice(error: String?, radius: String) {
        if (error == null) return
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(radius.toInt().dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
            Text(error, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onErrorContainer)
        }
    }
}

// The price matrix's state reads and writes that its list rows and buttons call.
internal fun setApplyingAll(applyingAll: MutableState<Boolean>, value: Boolean) { applyingAll.value = value }
internal fun setConfirm(confirm: MutableState<Boolean>, value: Boolean) { confirm.value = value }
internal fun busyOf(busy: MutableState<Boolean>): Boolean = busy.value
internal fun rowsOf(rows: MutableState<List<JsonObject>>): List<JsonObject> = rows.value
internal fun searchOf(search: MutableState<String>): String = search.value
