/*
 * Builds the customer-visit workspace screen: a customer header, the current balance, commercial,
 * contact and credit cards, a grid of module buttons, survey buttons, and finish and cancel
 * controls. Remembered state (`page`, `note`, `confirm`, `selectedSurvey`, `choosingCancellation`,
 * `cancelReason`) decides which dialogs, sub-page and survey page are composed after the main
 * page. The visit comes from `SalesFieldStore.activeVisit`, and its `startOperationId` ties
 * commands to it, which decides which survey stages are unlocked. Work leaves the screen only
 * through the `back`, `changed`, `finish(note)` and `cancel(reason)` callbacks.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material.icons.rounded.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton

/**
 * Only `SalesFieldStore`, `FieldDayStore` and `ApiProvider` are read directly. Every other input
 * arrives as a parameter, so the caller must pass fresh `data` and `commands` after `changed`
 * fires for balances and survey states to update.
 */
@Composable fun SalesVisitWorkspacePage(
    customer: JsonObject, data: JsonObject, stock: List<JsonObject>, commands: List<JsonObject>,
    permissions: Set<String>, busy: Boolean, active: Boolean, back: () -> Unit, changed: () -> Unit, finish: (String) -> Unit, cancel: (String) -> Unit = {}
) {
    // `page` holds a module key, or a "before-" key, that the `when` block at the end turns into a
    // sub-page. Each sub-page's back lambda sets it back to "". `confirm` shows the finish dialog.
    var page by remember { mutableStateOf("") }; var note by remember { mutableStateOf("") }; var confirm by remember { mutableStateOf(false) }
    // A visit is looked up only when `active` is true and a scope exists. Otherwise `visit` is
    // null, `visitKey` falls back to "", and `canCancel` and `surveys` both collapse to false and
    // empty.
    var selectedSurvey by remember { mutableStateOf<JsonObject?>(null) }; val scope = ApiProvider.currentScope; val visit = if (active && scope != null) SalesFieldStore.activeVisit(
        ApiProvider.baseURL, scope, permissions
    ) else null; val visitKey = visit?.sText("startOperationId") ?: ""
    // Keyed on `visitKey`, so a different visit starts with the reason picker closed.
    var choosingCancellation by remember(visitKey) { mutableStateOf(false) }
    // Reasons fall back to the cached field-day bundle only while the reason picker is open.
    val cancelReasons = (data["visitCancellationReasons"]
        ?: if (choosingCancellation && scope != null) runCatching {
            // Reasons come first from `data`. The cached bundle is read only while the picker is
            // open, and `runCatching` turns any failure there into null. A missing or non-array
            // value ends as an empty list, which triggers the message at 201.
            FieldDayStore.get().bundle(ApiProvider.baseURL, scope, permissions)?.sObject("reasons")?.get("cancellation")
        }.getOrNull() else null)
        ?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
    var cancelReason by remember(visitKey) { mutableStateOf<String?>(null) }
    // Needs a resolved visit before `SalesFieldStore.canCancel` is consulted. Both the cancel
    // button and the picker dialog check this flag.
    val canCancel = visit != null && SalesFieldStore.canCancel(data, commands, visit, customer.sId("customerId"))
    // `collectAsState` recomposes the screen when the module registry changes. Comparing with `==
    // true` treats a null flag as disabled, which hides surveys.
    val moduleRegistry by ApiProvider.fieldModules.collectAsState()
    val surveys = if (visit != null) applicableSurveys(data, customer, visit, moduleRegistry.fieldResearchEnabled == true) else emptyList()
    // Matches commands only by kind and by the `startOperationId` in their body, so a sale
    // recorded in another visit does not unlock this visit's stages.
    fun reached(kind: String) = commands.any { it.sText("kind") == kind && it.sObject("body").sText("startOperationId") == visitKey }
    // Stages 1 and 2 are always open. A sale adds 3 and 4, and a collection adds 5 and 6. For
    // example, a visit with only a collection command gives {1, 2, 5, 6}.
    val stages = buildSet {
        add(1L); add(2L)
        if (reached("sale")) {
            add(3L); add(4L)
        }
        if (reached("collection")) {
            add(5L); add(6L)
        }
    }
    // True when any survey in an unlocked stage has `target.required` set and is still unanswered
    // for this visit. It shows the warning at 173 and disables the finish button.
    val required = surveys.any { it.surveyStage() in stages && it.sObject("target").sBool("required") && !it.surveyAnswered(data, commands, visitKey) }
    // Falls back to an empty object when the workspace has no row for this customer. Field reads
    // below then return their defaults, and the hint at 102 appears.
    val profile = data.sObject("visitWorkspace").sRows("customers").firstOrNull {
        it.sId("customerId") == customer.sId("customerId")
    } ?: JsonObject()
    // Keeps unacknowledged, non-superseded sale, collection, return, refund and survey commands
    // for this customer. A command matches by `customerId` or by `routeCustomerId` against the
    // route `id`. Only its `rejected` flags are used, at 177.
    val pending = commands.filter { !it.sBool("ack") && !it.sBool("superseded") && it.sText("kind") in listOf("sale", "collection", "return", "refund", "survey") && (it.sObject("body").sId("customerId") == customer.sId("customerId") || it.sObject("body").sId("routeCustomerId") == customer.sId("id")) }
    // The third argument is true only when no visit is active and nothing is busy.
    SalesFieldPage("Müşteri ziyareti", back, !active && !busy) {
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                customer.sText("customerName"), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.testTag("sales.visit.customer")
            )
            // Blank parts are dropped before joining. The "#" prefix is never blank, so the id
            // part always appears.
            Text(
                listOf("#" + customer.sId("customerId"), customer.sText("customerCode"), customer.sText("contactFullName")).filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium
            )

            // Stage-1 surveys appear at the top whenever a visit exists, regardless of other
            // commands.
            SalesSurveyButtons(surveys.filter { it.surveyStage() == 1L }, data, commands, visitKey) {
                selectedSurvey = it
            }
            // The balance is computed from `data` together with local commands. A zero result adds
            // the "no open balance" note.
            val remaining = SalesVisitPresentation.balance(data, commands, customer)
            SalesSummary("Güncel müşteri bakiyesi", sfMoney(remaining), Modifier.fillMaxWidth())
            if (remaining.signum() == 0) Text("Müşterinin açık bakiyesi bulunmuyor.", style = MaterialTheme.typography.bodySmall)
            if (profile.entrySet().isEmpty()) Text("Müşteri bilgileri ve fiyatlar için Veri al işlemini yapın.", color = salesWarmText, style = MaterialTheme.typography.bodySmall)
            // Unknown or missing `priceTier` values display as "—".
            val pricingLevel = when (profile.sText("priceTier")) {
                "Market" -> "Market"
                "Retail" -> "Perakende"
                "Wholesale" -> "Toptan"
                "Purchase" -> "Alış"
                else -> "—"
            }
            // A `paymentMode` of 1 shows "Peşin". Any other value, including a missing one, shows
            // "Açık hesap".
            SalesVisitInfoCard(visitKey, "Ticari bilgiler", listOf(
                "Müşteri tipi" to customer.sText("customerTypeName"), "Fiyat listesi" to profile.sText("priceListName"),
                "Fiyat seviyesi" to pricingLevel, "Ödeme / vade" to "${if (customer.sId("paymentMode") == 1L) "Peşin" else "Açık hesap"} · ${profile.sText("paymentTermDays")} gün",
                "Durum" to if (customer.sBool("customerActive")) "Aktif" else "Pasif"
            ))
            SalesVisitInfoCard(visitKey, "İletişim ve resmî bilgiler", listOf(
                "Müşteri ünvanı" to customer.sText("customerName"), "Ad soyad" to customer.sText("contactFullName"),
                "Vergi / kimlik no" to profile.sText("taxNumber"), "Vergi dairesi" to profile.sText("taxOffice"),
                "E-posta" to profile.sText("email"), "Telefon" to customer.sText("phone"),
                "İl / ilçe" to profile.sText("city") + " / " + profile.sText("district"), "İlgili kişi ünvanı" to profile.sText("contactTitle"),
                "Adres" to profile.sText("address"), "Teslimat adresi" to profile.sText("deliveryAddress")
            ))
            // The raw elements are checked for JsonNull before `sDecimal`. That way a null limit
            // shows "—" and a null available credit shows "Limitsiz" instead of a formatted
            // default.
            SalesVisitInfoCard(visitKey, "Limit ve erişim", listOf(
                "Limit modu" to when (profile.sId("creditLimitMode")) {
                    1L -> "Limitsiz"
                    3L -> "Blokeli"
                    2L -> "Limitli"
                    else -> "—"
                },
                "Limit tutarı" to (profile["creditLimitTry"]?.takeIf { !it.isJsonNull }?.let { sfMoney(profile.sDecimal("creditLimitTry")) } ?: "—"),
                "Kullanılan risk" to sfMoney(profile.sDecimal("usedCreditTry")),
                "Kullanılabilir limit" to (profile["availableCreditTry"]?.takeIf { !it.isJsonNull }?.let { sfMoney(profile.sDecimal("availableCreditTry")) } ?: "Limitsiz"),
                "Web Order" to if (profile.sBool("webOrderEnabled")) "Açık" else "Kapalı"
            ))
            // List order sets the grid layout, and each first element becomes the `page` value
            // when its button is pressed.
            val modules = listOf(
                Triple("sale", "Satış", Icons.Rounded.ShoppingCart),
                Triple("collection", "Tahsilat", Icons.Rounded.Payments),
                Triple("assets", "Varlıklar", Icons.Rounded.Inventory2),
                Triple("return", "Satış iadesi", Icons.Rounded.Undo),
                Triple("refund", "Nakit iade", Icons.Rounded.AccountBalanceWallet),
                Triple("documents", "Dokümanlar", Icons.Rounded.Description),
                Triple("finance", "Cari hareketler", Icons.Rounded.ReceiptLong)
            )
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // With seven modules, widths under 360dp give rows of 2, 2, 2 and 1. Wider screens
                // give rows of 3, 3 and 1.
                val columns = if (maxWidth < 360.dp) 2 else 3
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    modules.chunked(columns).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            row.forEach { (key, label, icon) ->
                                // Sale and collection open their pre-stage survey page first when such surveys are due.
                                val beforeStage = when (key) {
                                    "sale" -> 3L
                                    "collection" -> 5L
                                    else -> 0L
                                }
                                KobiOutlinedButton({
                                    // For sale, an unanswered stage-3 survey routes to
                                    // "before-sale". For collection, an unanswered stage-5 survey
                                    // routes to "before-collection". Otherwise the module opens
                                    // directly.
                                    page = if (surveys.any { it.surveyStage() == beforeStage && !it.surveyAnswered(data, commands, visitKey) }) "before-$key" else key
                                }, Modifier.weight(1f), enabled = active && !busy) {
                                    Icon(icon, null)
                                    Text(label, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
            if (!active) Text("İşlem yapmak için bu müşterinin ziyaretini başlatın.")
            // Shows surveys from stages 3 to 6 only once a sale or collection has unlocked them.
            SalesSurveyButtons(surveys.filter { it.surveyStage() in stages && it.surveyStage() > 2L }, data, commands, visitKey) {
                selectedSurvey = it
            }
            // Stage-2 surveys are always listed, below the stage-specific ones.
            SalesSurveyButtons(surveys.filter { it.surveyStage() == 2L }, data, commands, visitKey) {
                selectedSurvey = it
            }
            if (required) Text("Ziyareti bitirmek için zorunlu anketleri doldurun.", color = MaterialTheme.colorScheme.error)
            if (active) {
                OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("Ziyaret notu") })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Pressing only opens the confirmation dialog. The button is enabled only when
                    // nothing is busy, no required survey is open, and no pending command for this
                    // customer is rejected.
                    KobiButton({ confirm = true }, Modifier.weight(1f).testTag("sales.visit.finish"), enabled = !busy && !required && pending.none { it.sBool("rejected") }) {
                        Text("Ziyareti bitir")
                    }
                    if (canCancel) {
                        // Opening the picker also enables the cached-bundle lookup for reasons at
                        // 62.
                        KobiOutlinedButton({ choosingCancellation = true }, Modifier.weight(1f).testTag("sales.visit.cancel"), enabled = !busy) {
                            Text("Ziyareti iptal et")
                        }
                    }
                }
            }
        }
    }
    // The dialog closes before `finish` runs, and it receives the note text as typed.
    if (confirm) AppAlertDialog(
        { confirm = false },
        confirmButton = { AppDecisionButton(true, { confirm = false; finish(note) }) { Text("Bitir") } },
        dismissButton = { AppDecisionButton(false, { confirm = false }) { Text("Vazgeç") } },
        title = { Text("Ziyaret bitirilsin mi?") }
    )
    // Also gated on `canCancel`, so the picker disappears if cancelling stops being allowed while
    // it is open. Choosing a reason closes the picker and opens the confirmation at 211.
    if (choosingCancellation && canCancel) AppAlertDialog(
        { choosingCancellation = false }, confirmButton = {},
        dismissButton = { KobiTextButton({ choosingCancellation = false }) { Text("Vazgeç") } },
        title = { Text("Ziyaret iptal nedeni") },
        text = {
            Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                // Shown instead of buttons when neither `data` nor the cached bundle supplied a
                // reason array.
                if (cancelReasons.isEmpty()) Text("Ziyaret iptal nedenleri alınamadı. Güncel saha verilerini alın.")
                cancelReasons.forEach { reason ->
                    KobiTextButton({ choosingCancellation = false; cancelReason = reason }, Modifier.fillMaxWidth()) {
                        Text(reason)
                    }
                }
            }
        }
    )
    // A local copy is needed because a delegated `var` cannot be smart-cast, so `reason` keeps a
    // non-null type inside the lambdas.
    val reason = cancelReason
    if (reason != null) AppAlertDialog(
        { cancelReason = null },
        confirmButton = { AppDecisionButton(true, { cancelReason = null; cancel(reason) }) { Text("İptal et") } },
        dismissButton = { AppDecisionButton(false, { cancelReason = null }) { Text("Vazgeç") } },
        title = { Text("Ziyaret iptal edilsin mi?") },
        text = { Text(reason) }
    )
    // Only one sub-page is composed at a time. Any unmatched `page` value, including "", adds
    // nothing beyond the main screen.
    when (page) {
        "sale" -> SalesVisitSalePage(customer, profile, data, stock, permissions, { page = "" }, changed)
        "collection" -> SalesVisitCollectionPage(customer, data, commands, permissions, { page = "" }, changed)
        "return" -> SalesVisitReturnPage(customer, data, commands, permissions, { page = "" }, changed)
        "refund" -> SalesVisitRefundPage(customer, data, commands, permissions, { page = "" }, changed)
        "before-sale", "before-collection" -> {
            // The survey list and title depend on which pre-stage was requested. "Devam et" moves
            // to the real module whether or not those surveys were answered.
            val sale = page == "before-sale"
            SalesFieldPage(if (sale) "Satış öncesi anketler" else "Tahsilat öncesi anketler", { page = "" }) {
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SalesSurveyButtons(surveys.filter { it.surveyStage() == if (sale) 3L else 5L }, data, commands, visitKey) {
                        selectedSurvey = it
                    }
                    KobiButton({ page = if (sale) "sale" else "collection" }) {
                        Text("Devam et")
                    }
                }
            }
        }
        "assets" -> SalesFieldPage("Müşteri varlıkları", { page = "" }) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Assets come from the workspace profile, so the empty message also appears when
                // the profile itself is missing. An `ownership` of 1 means customer-owned, and any
                // other value means the business owns it and the customer holds it.
                if (profile.sRows("assets").isEmpty()) Text("Bu müşteriye ait kayıtlı varlık bulunmuyor.")
                profile.sRows("assets").forEach { asset ->
                    SalesInfoCard(asset.sText("code") + " · " + asset.sText("name"), listOf(
                        "Marka / model" to asset.sText("brand") + " · " + asset.sText("model"),
                        "Seri no" to asset.sText("serialNumber"),
                        "Mülkiyet" to if (asset.sId("ownership") == 1L) "Müşteriye ait" else "İşletmeye ait · müşteride zimmetli"
                    ))
                }
            }
        }
        "finance" -> SalesCustomerFinancePage(customer, data, commands, { page = "" })
        "documents" -> SalesVisitDocumentsPage(visitKey, customer, permissions, { page = "" }, changed)
    }
    // The survey page is shown only while field research is enabled. If the flag turns off, the
    // selection remains until the page's close lambda clears it.
    selectedSurvey?.takeIf { moduleRegistry.fieldResearchEnabled == true }?.let { survey ->
        SalesVisitSurveyPage(customer, survey, data, commands, permissions, { selectedSurvey = null }, changed)
    }
}
