/*
 * Provides small shared building blocks, such as cards, rows, a toolbar, input fields and buttons,
 * and the pieces of the sales count review's lazy list. The review pieces read row and line fields
 * from JsonObject through sText and sId, and return the keys that tell list rows apart. Editing
 * fields write straight into the MutableState they are given, and the retry banner only increments
 * a shared refresh counter. salesCountReviewBack uses the saving flag and the id the screen was
 * opened with to choose between closing the screen and going back to the list.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import java.math.BigDecimal

// The cards, rows and buttons of the sales count review screen (SalesCountReviewScreen.kt).

@Composable
fun GlassCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // Both branches share the same padded, spaced inner column, so the clickable and plain cards
    // lay out alike.
    val inner: @Composable ColumnScope.() -> Unit = { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content) }
    // The clickable Card overload is used only when onClick is given; otherwise the card takes no
    // clicks.
    if (onClick == null) Card(Modifier.fillMaxWidth()) { inner() } else Card(onClick, Modifier.fillMaxWidth()) { inner() }
}

@Composable
fun ListRow(title: String, subtitle: String, status: String, statusColor: Color?, row: JsonObject) {
    // A null statusColor falls back to the theme's primary colour.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        trailingContent = { Text(status, color = statusColor ?: MaterialTheme.colorScheme.primary) },
    )
}

@Composable
fun CompactDetailRow(label: String, value: String) {
    // SpaceBetween puts the label at the start and the value at the far end of the row.
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value)
    }
}

@Composable
fun InfoBanner(text: String) = Card(Modifier.fillMaxWidth()) { Text(text, Modifier.padding(12.dp)) }

@Composable
fun DataToolbar(query: String, onQuery: (String) -> Unit, placeholder: String, refresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the search field take whatever width the refresh button leaves.
        OutlinedTextField(query, onQuery, Modifier.weight(1f), placeholder = { Text(placeholder) }, singleLine = true)
        TextButton(refresh) { Text("Yenile") }
    }
}

@Composable
fun AppInputField(value: String, onValueChange: (String) -> Unit, label: String, minLines: Int = 1) =
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, minLines = minLines)

@Composable
fun PrimaryPillButton(text: String, loading: Boolean = false, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // While loading, the button is disabled and its text is replaced by a 16 dp spinner, so it
    // cannot be pressed again until loading ends.
    Button(onClick, modifier, enabled = enabled && !loading) {
        if (loading) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) else Text(text)
    }
}

@Composable
fun SecondaryPillButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) = OutlinedButton(onClick, modifier) { Text(text) }

/**
 * BigDecimal.valueOf goes through the double's shortest decimal form, so 0.1 stays 0.1 instead of
 * its long binary expansion, and the formatted text is trimmed.
 */
fun Double.money(): String = money(BigDecimal.valueOf(this), "").trim()

/**
 * Only values above zero get a "+": 5.0 becomes "+" followed by its money text, and zero is shown
 * unsigned.
 */
fun Double.signedMoney(): String = if (this > 0) "+${money()}" else money()

// The list parts of the count review's LazyContent form (SalesCountReviewLazyContent.kt).

@Composable
fun SalesCountMessageBanner(message: String) = InfoBanner(message)

@Composable
fun SalesCountErrorBanner(error: String, refresh: MutableIntState) {
    Column {
        Text(error, color = MaterialTheme.colorScheme.error)
        // Retry only increments the shared refresh counter; nothing is reloaded here directly.
        TextButton({ refresh.intValue += 1 }) { Text("Tekrar dene") }
    }
}

@Composable
fun SalesCountLoadingPlaceholder() = LinearProgressIndicator(Modifier.fillMaxWidth())

/**
 * This field and the product search below write each keystroke straight into their query state;
 * only their labels differ.
 */
@Composable
fun SalesCountReviewHeader(query: MutableState<String>) =
    OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text("Personel veya durum ara") }, singleLine = true)

@Composable
fun SalesCountQueryField(query: MutableState<String>) =
    OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text("Ürün ara") }, singleLine = true)

@Composable
fun SalesCountEmptyState() = Text("Gün sonu sayımı bulunmuyor.", color = MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * A count row is keyed by its numeric id.
 */
fun salesCountRowKey(row: JsonObject): Any = sId(row, "id")

/**
 * A line is keyed by its productId, or by its product name when the id is blank.
 */
fun salesCountLineKey(line: JsonObject): Any = sText(line, "productId").ifBlank { sText(line, "productName") }

@Composable
fun SalesCountRowHeadline(row: JsonObject) = Text(sText(row, "personnelName"))

/**
 * The numeric status is turned into text by salesCountStatus before it is shown next to the label.
 */
@Composable
fun SalesCountRowSupporting(row: JsonObject) = Text("${sText(row, "label")} · ${salesCountStatus(sId(row, "status"))}")

@Composable
fun SalesCountSummary(count: JsonObject, status: Long) {
    GlassCard {
        CompactDetailRow("Personel", sText(count, "personnelName"))
        CompactDetailRow("Sayım", sText(count, "label"))
        CompactDetailRow("Durum", salesCountStatus(status))
        // The debt amount is shown as the raw text of debtAmount, with no money formatting.
        CompactDetailRow("Borç", sText(count, "debtAmount"))
    }
}

@Composable
fun SalesCountLineHeadline(line: JsonObject) = Text(sText(line, "productName"))

@Composable
fun SalesCountLineSupporting(line: JsonObject, expected: String, counted: String, difference: String) =
    Text("Beklenen $expected · Sayılan $counted · Fark $difference")

@Composable
fun SalesCountReviewNote(data: JsonObject) = InfoBanner(sText(data, "reviewNote"))

@Composable
fun LazyItemScope.SalesCountSubmitButton(note: MutableState<String>, status: Long, pending: MutableState<Pair<String, String>?>, saving: MutableState<Boolean>) =
    SalesCountReviewNoteItem(note, status, pending, saving)

/**
 * Back is ignored while saving; from a count opened out of the list it returns to the list.
 */
fun salesCountReviewBack(id: Long?, initialId: Long?, close: () -> Unit, saving: MutableState<Boolean>, selected: MutableState<Long?>) {
    // Back does nothing while a save runs, so the screen is never left halfway through a save.
    if (saving.value) return
    // With initialId 42 and id 42, the screen was opened on that count and closes; with initialId
    // null and id 42, clearing selected goes back to the list.
    if (id == initialId) close() else selected.value = null
}

/**
 * The banner with a retry button under it.
 */
@Composable
fun ErrorBanner(message: String, retry: () -> Unit) {
    Column {
        // This call resolves to the one-argument ErrorBanner, a different overload, so it does not
        // call itself.
        ErrorBanner(message)
        TextButton(retry) { Text("Tekrar dene") }
    }
}
