/*
 * Supplies the building blocks of the mobile administrative decision screens. These are a command
 * type whose fields carry SHA-256 hashes and a revision, string helpers that produce such hashes
 * and joined summaries, and stateless cards for the list, pager, detail, reason and save button. A
 * second group wraps the same cards under other names, reads and writes single MutableState
 * values, and draws a decision's values, device receipts and override form. The cards only draw
 * and report clicks or text through their lambdas. The override button only raises a confirm flag,
 * and sending is left to the caller that watches that flag.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.security.MessageDigest
import com.telmetix.app.data.sText

/*
 * The cards, helpers and command AdministrativeDecisionsScreen names: the decisions list and pager,
 * one decision's detail, the reason field and the confirmed save.
 */

/** The command a mobile preview decision is saved with; the hashes pin what the manager saw. */
data class MobileAdministrativeDecisionCommand(
    val candidateSha256: String,
    val memberSetSha256: String,
    val summarySha256: String?,
    val revisionConflictCount: Int,
    val decisionSummary: String,
    val idempotencyKey: String,
    val expectedDecisionRevision: Int,
    val savedByUserId: String?,
    val confirmed: Boolean,
)

/**
 * Blank text, including text of spaces only, becomes null; anything else is returned as it is.
 */
internal fun String.nullable(): String? = ifBlank { null }

/** Lower-case hex SHA-256 of the UTF-8 text. */
internal fun String.sha256(): String = MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The audit rows' summaries in order, joined; no rows gives null. */
internal fun List<JsonObject>.price(): String? = takeIf { it.isNotEmpty() }?.joinToString("|") { it.text("summary") }

@Composable
internal fun AdministrativeDecisionsBackGlyph() = Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri")

@Composable
internal fun AdministrativeDecisionsRefreshGlyph() = Icon(Icons.Default.Refresh, "Yenile")

@Composable
internal fun AdministrativeDecisionsStateCard(loading: Boolean, empty: String?, error: String?) {
    // The three parts are independent: a spinner, an error and an empty text can all show at once.
    if (loading) CircularProgressIndicator(Modifier.padding(8.dp))
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    empty?.let { Text(it) }
}

@Composable
internal fun AdministrativeDecisionsMessage(message: String?) {
    message?.let { Text(it, color = Mint, fontWeight = FontWeight.SemiBold) }
}

@Composable
internal fun AdministrativeDecisionCard(item: JsonObject, open: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = open)) {
        Column(Modifier.padding(14.dp)) {
            // The id is passed as the fallback for the title.
            Text(item.text("title", item.text("id")), fontWeight = FontWeight.SemiBold)
            // Blank parts are dropped before joining, so a decision with no branch shows only its
            // creation time and status.
            Text(listOf(item.text("branchName"), item.text("createdAt"), item.text("status")).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun AdministrativeDecisionsPager(page: Int, totalPages: Int?, change: (Int) -> Unit) {
    // A null or non-positive total counts as one page: a total of 0 gives "Sayfa 1 / 1", and on
    // page 1 both buttons are disabled.
    val last = totalPages?.coerceAtLeast(1) ?: 1
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The buttons only report page - 1 or page + 1; the caller decides what to load.
        TextButton({ change(page - 1) }, enabled = page > 1) { Text("‹") }
        Text("Sayfa $page / $last")
        TextButton({ change(page + 1) }, enabled = page < last) { Text("›") }
    }
}

@Composable
internal fun AdministrativeDecisionDetailCard(decision: JsonObject, available: Boolean) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(decision.text("title", decision.text("id")), fontWeight = FontWeight.SemiBold)
            decision.text("summary").takeIf { it.isNotBlank() }?.let { Text(it) }
            Text("Revizyon ${decision.int("mobileDecisionRevision")}", style = MaterialTheme.typography.bodySmall)
            // Shown in addition to the details, not instead of them.
            if (!available) Text("Bu karar şu anda mobil önizlemeye kapalı.", color = MaterialTheme.colorScheme.error)
        }
    }
}

@Composable
internal fun AdministrativeDecisionActionCard(decision: JsonObject, reason: String, loading: Boolean, submitting: Boolean, change: (String) -> Unit) {
    // Locked while loading or submitting; the helper line shows decisionLabel, falling back to a
    // fixed label.
    OutlinedTextField(reason, change, Modifier.fillMaxWidth(), enabled = !loading && !submitting, label = { Text("Karar özeti") }, supportingText = { Text(decision.text("decisionLabel", "Mobil önizleme kararı")) })
}

@Composable
internal fun AdministrativeDecisionReasonCard(reason: String, code: Int) {
    // Counts the trimmed reason, so leading and trailing spaces are not counted.
    Text("Karar kodu $code · ${reason.trim().length} karakter", style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun AdministrativeDecisionsDangerButton(disabled: Boolean, click: () -> Unit) {
    // Only the enabled state and the click are passed through; whether saving is allowed is
    // decided by the caller's disabled value.
    Button(click, Modifier.fillMaxWidth(), enabled = !disabled, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("Mobil kararı kaydet") }
}

/*
 * The pieces AdministrativeDecisionsListContent names, for a decision answered with its values,
 * device receipts and override state: rows, pager, detail header, values, receipts and the override
 * form, whose button opens the confirmation that AdministrativeDecisionsSubmit sends.
 */
val AccentViolet = Color(0xFF7C3AED)
/**
 * Plain ARGB colours with full alpha.
 */
val AccentBlue = Color(0xFF2563EB)

internal fun errorValue(error: MutableState<String?>): String? = error.value

internal fun messageValue(message: MutableState<String?>): String? = message.value

internal fun setSelected(selected: MutableState<String?>, value: String) { selected.value = value }

/**
 * MutableIntState holds a primitive int, so the page is written through intValue.
 */
internal fun setPage(page: MutableIntState, value: Int) { page.intValue = value }

@Composable
internal fun LoadingBlock(text: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CircularProgressIndicator()
        Text(text, color = Muted)
    }
}

@Composable
internal fun MessageBanner(message: String) = NoticeBanner(message)

@Composable
internal fun EmptyBlock(title: String, detail: String, accent: Color) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = accent, fontWeight = FontWeight.SemiBold)
        Text(detail, color = Muted, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun SectionHeader(title: String, detail: String? = null, accent: Color = Teal) {
    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Text(title, color = accent, style = MaterialTheme.typography.titleMedium)
        detail?.let { Text(it, color = Muted, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
internal fun PagerRow(page: Int, totalPages: Int, change: (Int) -> Unit) = AdministrativeDecisionsPager(page, totalPages, change)

@Composable
internal fun AdminMobileDecisionRow(item: JsonObject, open: () -> Unit) = AdministrativeDecisionCard(item, open)

@Composable
internal fun AdminMobileDecisionDetailHeader(response: JsonObject) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The title comes first, then branch, creation time and status, with blank parts left out.
        Text(sText(response, "title"), style = MaterialTheme.typography.titleMedium)
        Text(listOf(sText(response, "branchName"), sText(response, "createdAt"), sText(response, "status")).filter { it.isNotBlank() }.joinToString(" · "), color = Muted)
    }
}

@Composable
internal fun AdminMobileDecisionValue(item: JsonObject) = DetailRow(sText(item, "label"), sText(item, "value"))

/**
 * Always titled as overridden, with the response's overrideReason listed under "Gerekçe".
 */
@Composable
internal fun AdminMobileDecisionOverride(response: JsonObject) =
    InfoCard("Geçersiz kılındı", listOf("Gerekçe" to sText(response, "overrideReason")))

@Composable
internal fun AdminMobileDecisionOverrideForm(reason: MutableState<String>, submitting: MutableState<Boolean>, confirm: MutableState<Boolean>, loading: MutableState<Boolean>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(reason.value, { reason.value = it }, Modifier.fillMaxWidth(), enabled = !submitting.value, label = { Text("Geçersiz kılma gerekçesi") })
        // The button does not send anything: it only sets confirm through setConfirm, and the
        // reason field stays editable until a submission starts.
        Button({ setConfirm(confirm, true) }, Modifier.fillMaxWidth(), enabled = !loading.value && !submitting.value, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("Kararı geçersiz kıl") }
    }
}

@Composable
internal fun AdminMobileDecisionReceipt(item: JsonObject) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // The colour follows accepted read as text: "true" is Mint, "false" is Coral, and
            // anything else, including a missing value, is Muted.
            Text(decisionReceipt(item, "Yanıt bekleniyor"), fontWeight = FontWeight.SemiBold, color = when (sText(item, "accepted")) { "true" -> Mint; "false" -> Coral; else -> Muted })
            // Device and time are joined, with blank parts dropped.
            Text(listOf(sText(item, "device"), sText(item, "at")).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
    }
}
