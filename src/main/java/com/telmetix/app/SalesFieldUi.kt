/*
 * Shared display helpers and composables for the sales field screens. The helpers turn money
 * amounts, timestamps and numeric codes into display text, and test JsonObject rows against a
 * search query. SalesFieldPage puts a titled column into a dialog: a full-window sheet on phones
 * and a bounded, centered card on tablets. The smaller composables each lay out one control: a
 * summary card, a search field, a dropdown choice and the action for a refused record.
 * SalesRejectedAction confirms with the user, resolves the record on a worker thread, and posts
 * the outcome back through ui into state it shares with SalesRejectedAbandon.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Fixed ARGB colors for sales sheet backgrounds, panels and muted text.
 */
internal val SalesSheetBackground = Color(0xFF1F2431)

internal val SalesSheetPanel = Color(0xFF2D3446)

internal val SalesSheetMuted = Color(0xFFB8ADAA)

/**
 * toPlainString keeps values such as 1E+3 out of exponent notation, so money receives "1000"
 * together with the "TL" unit.
 */
internal fun sfMoney(v: BigDecimal) = money(v.toPlainString(), "TL")

/**
 * The string must carry an offset for OffsetDateTime.parse. The same instant is then shown as
 * Europe/Istanbul wall time, and any parse failure yields "—".
 */
internal fun sfVisitDateTime(value: String) = runCatching {
    OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.of("Europe/Istanbul"))
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))
}.getOrDefault("—")

/**
 * Only the first 10 characters are parsed, so a full ISO timestamp shows just its date part. Text
 * that does not parse is returned unchanged.
 */
internal fun sfDate(v: String) = runCatching {
    java.time.LocalDate.parse(v.take(10)).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
}.getOrDefault(v)

// Every whitespace-separated query word must occur in the joined fields; dotless 'ı' is folded to 'i'.
internal fun sfMatches(row: JsonObject, query: String, vararg fields: String): Boolean {
    // Fields are joined with spaces, and a query word never contains whitespace, so one word
    // cannot match across two fields. Turkish lowercasing turns 'I' into 'ı', and the fold then
    // makes it 'i', so upper- and lower-case spellings compare equal.
    val haystack = fields.joinToString(" ") { sText(row, it) }.lowercase(Locale.forLanguageTag("tr-TR")).replace('ı', 'i')
    val needle = query.trim().lowercase(Locale.forLanguageTag("tr-TR")).replace('ı', 'i')
    // A blank query trims to "", which splits into [""]. Every string contains "", so every row
    // matches.
    return needle.split(Regex("\\s+")).all(haystack::contains)
}

/**
 * Codes 1 to 4 each have a label. Zero, negative and unknown codes all fall back to the last
 * label.
 */
internal fun sfCondition(n: Long) = when (n) {
    1L -> "Satılabilir"
    2L -> "Hasarlı"
    3L -> "Karantina"
    4L -> "Yolda"
    else -> "Diğer"
}

/**
 * Codes 1 to 8 each have a movement label. Any other code gets the generic label.
 */
internal fun sfMovement(n: Long) = when (n) {
    1L -> "Satış faturası"
    2L -> "Tahsilat"
    3L -> "Fatura iptali"
    4L -> "Tahsilat iptali"
    5L -> "İade / alacak"
    6L -> "Açılış bakiyesi"
    7L -> "Borç fişi"
    8L -> "Alacak fişi"
    else -> "Cari hareket"
}

/**
 * Hosts a page in a dialog whose only dismiss path is back. With showBack false, the back press,
 * outside taps and the back icon are all disabled.
 */
@Composable
internal fun SalesFieldPage(
    title: String,
    back: () -> Unit,
    showBack: Boolean = true,
    wrapContent: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val configuration = LocalConfiguration.current
    // Both widths must be at least 600dp. A device with a large smallest width shown in a
    // 500dp-wide window still gets the phone layout.
    val isTablet = configuration.smallestScreenWidthDp >= 600 && configuration.screenWidthDp >= 600
    AppDialog(
        onDismissRequest = back,
        properties = DialogProperties(
            dismissOnBackPress = showBack,
            dismissOnClickOutside = showBack,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The window is found through the dialog view's parent and is null when that parent does
        // not provide one. SideEffect applies the tablet settings again after every composition.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
        if (isTablet) SideEffect { applyTabletWindow(dialogWindow) }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(if (isTablet) 24.dp else 0.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A tablet card is at most 760dp wide and leaves 32dp spare: with maxWidth 1000dp it
            // is 760dp, with 700dp it is 668dp. Phones use the full width and height.
            val width = if (isTablet) minOf(760.dp, maxWidth - 32.dp) else maxWidth
            Card(modifier = Modifier.width(width).fillMaxHeight(if (isTablet) 0.92f else 1f)) {
                // Wrapped pages get tighter 8dp padding and spacing. All other pages use 12dp.
                Column(Modifier.fillMaxSize().padding(if (wrapContent) 8.dp else 12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (showBack) IconButton(onClick = back) { Icon(Icons.Default.ArrowBack, "Geri") }
                        Text(title, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    }
                    // weight(1f) bounds the height below the title row. Pages scroll their own
                    // content (some with a weighted or lazy list), so only wrapped content scrolls here.
                    Column(Modifier.weight(1f).then(if (wrapContent) Modifier.verticalScroll(rememberScrollState()) else Modifier), verticalArrangement = Arrangement.spacedBy(if (wrapContent) 8.dp else 12.dp)) {
                        // Wrapped content goes straight into the scrolling column. Other content
                        // is wrapped in a full-width card that this column does not scroll.
                        if (wrapContent) {
                            content()
                        } else {
                            Card(Modifier.fillMaxWidth()) {
                                Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun SalesSummary(title: String, value: String, modifier: Modifier = Modifier) = Card(modifier) {
    // The title sits above the value in a padded card.
    Column(Modifier.padding(12.dp)) { Text(title, style = MaterialTheme.typography.labelMedium); Text(value, style = MaterialTheme.typography.titleMedium) }
}

@Composable
internal fun SalesSearch(query: String, change: (String) -> Unit, hint: String, tag: String = "") {
    // The clear button shows only while the query is non-empty and sends "" through change. The
    // field never keeps its own text.
    OutlinedTextField(
        value = query,
        onValueChange = change,
        label = { Text(hint) },
        singleLine = true,
        trailingIcon = { if (query.isNotEmpty()) KobiTextButton(onClick = { change("") }) { searchClearLabel() } },
        modifier = Modifier.fillMaxWidth().testTag(tag),
    )
}

@Composable
internal fun SalesChoice(label: String, value: String, options: List<Pair<String, String>>, change: (String) -> Unit) {
    // Open state is remembered per call site, so each choice button has its own menu.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        // The button shows the text of the option whose key equals value. If no option matches, it
        // shows the raw value.
        KobiOutlinedButton(onClick = { expanded = true }) { Text("$label: ${options.firstOrNull { it.first == value }?.second ?: value}") }
        DropdownMenu(expanded, { expanded = false }, modifier = Modifier.heightIn(max = 320.dp)) {
            // Picking an item reports its key, not its text, and then closes the menu.
            options.forEach { (key, text) -> DropdownMenuItem(text = { Text(text) }, onClick = { change(key); expanded = false }) }
        }
    }
}

@Composable
internal fun SalesRejectedAction(row: JsonObject, changed: () -> Unit) {
    // Both flags are kept as MutableState objects, so they can be handed to SalesRejectedAbandon
    // as well as read through delegates here.
    val confirmState = remember { mutableStateOf(false) }
    var confirm by confirmState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    KobiOutlinedButton(onClick = { confirm = true }) { rejectedActionLabel() }
    // The row is the device's command: its customer lies under body, the server's refusal under
    // message. The collection id is non-zero only when kind is "collection", and its number is sent
    // only with that id. The sale id is the row's server id (none for a refused one). The dialog
    // closes before the repository call, which runs on its own thread. Its result is posted back
    // through ui, where success takes the row off the list as SalesRejectedAbandon does and
    // failure shows the message under the button.
    if (confirm) AppAlertDialog(
        onDismissRequest = { confirm = false },
        confirmButton = { KobiTextButton(onClick = { val body = row.sObject("body"); val sale = sId(row, "id"); val customer = sId(body, "customerId"); val collectionId = if (sText(row, "kind") == "collection") sale else 0L; val collectionNo = if (collectionId > 0) sText(body, "collectionNumber") else ""; confirm = false; Thread { val result = com.telmetix.app.data.SalesRepository.resolveRejectedAction(sale, collectionId, collectionNo, customer, sText(row, "message")); ui { if (result.isSuccess) SalesRejectedAbandon(row, changed, confirmState, errorState)() else error = result.exceptionOrNull()?.userMessage("Kayıt kaldırılamadı.") } }.start() }) { rejectedConfirmLabel() } },
        dismissButton = { KobiTextButton({ confirm = false }) { rejectedDismissLabel() } },
        title = { rejectedTitleLabel() },
        text = { Text(if (sText(row, "kind") == "refund") "Müşteriye nakit verdiyseniz kaydı kaldırmadan yöneticiyle görüşün. Özgün kayıt cihaz geçmişinde korunacak." else "Sunucu tarafından reddedilen bu kayıt cihaz geçmişinde korunarak işlem listesinden çıkarılacak.") },
    )
    // Once a failure is posted, its message stays under the button. This method never clears it
    // again.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

/**
 * A row counts only when its type is 2, the code sfMovement gives its second label, and its
 * cancellation flag is also set.
 */
internal fun sfCollectionCancelled(row: JsonObject) =
    sId(row, "type") == 2L && sBool(row, "isCollectionCancelled")
