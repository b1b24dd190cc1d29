/*
 * Routes the document lists, details and forms of sales orders, deliveries, invoices and returns,
 * purchase invoices and returns, and collections. DocumentScreen picks a screen from a shared
 * Screen state; each list's openers write the chosen id, kind, title, loader and back screen into
 * a DocumentNavigation, and the detail and form screens read them back from it. The list screen
 * loads either one day's documents through its loader or, when link filters are given, a paged
 * server search, and then filters the rows on the device. The detail screen reloads after each
 * successful command and swaps in print, source-document or share screens while their flags are
 * set.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiTextButton
import java.time.LocalDate
import java.util.UUID

/** What the list openers hand on to the detail and form screens; App keeps one across screens. */
internal class DocumentNavigation {
    /**
     * Id the detail and form screens work on; null asks the form for a new document, and the
     * detail screen turns a null into 0.
     */
    val selectedId = mutableStateOf<Long?>(null)
    val documentTitle = mutableStateOf("")
    val documentKind = mutableStateOf(DocumentKind.Order)
    /**
     * Defaults to the sales order fetch; each opener or documentNavigation replaces it, so
     * DocumentDetailScreen can load any family by id alone.
     */
    val documentLoader = mutableStateOf<suspend (Long) -> JsonObject>({ ApiProvider.api.salesOrder(it) })
    /**
     * Where back leads from the detail and form screens, usually the list that opened the
     * document.
     */
    val documentBack = mutableStateOf(Screen.Home)
    /**
     * Purchase invoices and purchase returns share DocumentKind.PurchaseInvoice, so this flag is
     * what tells the two apart; documentNavigation sets it for "alis-iadeleri".
     */
    val purchaseReturnMode = mutableStateOf(false)
    /**
     * Handed to SalesReturnInvoiceFormScreen when a sales return is made from an invoice.
     */
    val returnCustomerId = mutableStateOf<Long?>(null)
}

/** The list, detail or form screen that screen names, joined through the openers of each list. */
@Composable
internal fun DocumentScreen(screen: MutableState<Screen>, nav: DocumentNavigation, permissions: Set<String>, documentListState: SaveableStateHolder, filters: Map<String, String> = emptyMap()) {
    // One close action shared by most lists; the delivery list gets its own close action instead.
    val close = SalesInvoicesBackHandler(documentListState, screen)
    // Puts the navigation fields in scope so they can be handed to the openers by name.
    with(nav) {
        when (screen.value) {
            // Each list gets a title, kind, day loader, detail opener, new-document opener and
            // close; family names the server search endpoint, used only when filters is not empty.
            Screen.SalesOrders -> DocumentListScreen("Satış siparişleri", DocumentKind.Order, ::salesOrdersFor,
                SalesOrderOpenAction(selectedId, documentTitle, documentKind, documentLoader, documentBack, screen),
                SalesOrderNewAction(selectedId, documentKind, documentBack, screen), close, filters = filters, family = "sales-orders")
            Screen.SalesDeliveries -> DocumentListScreen("Satış irsaliyeleri", DocumentKind.Delivery, SalesDeliveriesLoader(),
                SalesDeliveryOpenAction(selectedId, documentTitle, documentKind, documentLoader, documentBack, screen),
                SalesDeliveryNewAction(selectedId, documentKind, documentBack, screen), SalesDeliveriesCloseAction(documentListState, screen), filters = filters, family = "sales-deliveries")
            Screen.SalesInvoices -> DocumentListScreen("Satış faturaları", DocumentKind.SalesInvoice, SalesInvoicesLoader(),
                SalesInvoiceDetailOpener(selectedId, documentTitle, documentKind, documentLoader, documentBack, screen),
                SalesInvoiceNewOpener(selectedId, documentKind, documentBack, screen), close, filters = filters, family = "sales-invoices")
            Screen.SalesReturns -> DocumentListScreen("Satış iadeleri", DocumentKind.SalesReturn, SalesReturnsLoader(),
                SalesReturnDetailOpener(selectedId, documentTitle, documentKind, documentLoader, documentBack, screen),
                SalesReturnChoiceOpener(returnCustomerId, screen), close, filters = filters, family = "sales-returns")
            // Three choices: return from an invoice, a blank sales return form (no id, SalesReturn
            // kind, back to the sales return list), or back to that list.
            Screen.SalesReturnCreateChoice -> SalesReturnCreateChoiceScreen(
                { screen.value = Screen.SalesReturnInvoiceForm },
                { selectedId.value = null; documentKind.value = DocumentKind.SalesReturn; documentBack.value = Screen.SalesReturns; screen.value = Screen.DocumentForm },
                { screen.value = Screen.SalesReturns })
            // The customer id chosen on the sales return list carries into the invoice-based
            // return form; leaving it goes back to the list.
            Screen.SalesReturnInvoiceForm -> SalesReturnInvoiceFormScreen(returnCustomerId.value) { screen.value = Screen.SalesReturns }
            Screen.PurchaseInvoices -> DocumentListScreen("Alış faturaları", DocumentKind.PurchaseInvoice, PurchaseInvoicesLoader(),
                OpenPurchaseInvoiceDetail(selectedId, purchaseReturnMode, documentTitle, documentKind, documentLoader, documentBack, screen),
                OpenNewPurchaseInvoiceForm(selectedId, purchaseReturnMode, documentKind, documentBack, screen), close, filters = filters, family = "purchase-invoices")
            // Purchase returns reuse the PurchaseInvoice kind; their openers take
            // purchaseReturnMode to mark the return side.
            Screen.PurchaseReturns -> DocumentListScreen("Alış iadeleri", DocumentKind.PurchaseInvoice, PurchaseReturnsLoader(),
                OpenPurchaseReturnDetail(selectedId, purchaseReturnMode, documentTitle, documentKind, documentLoader, documentBack, screen),
                OpenNewPurchaseReturnForm(selectedId, purchaseReturnMode, documentKind, documentBack, screen), close, filters = filters, family = "purchase-returns")
            Screen.Collections -> DocumentListScreen("Tahsilatlar", DocumentKind.Collection, CollectionsLoader(),
                CollectionDetailOpener(selectedId, documentTitle, documentKind, documentLoader, documentBack, screen),
                CollectionNewAction(selectedId, documentKind, documentBack, screen), close, filters = filters, family = "collections")
            // Back follows documentBack, so it returns to whichever list opened the document; edit
            // switches to the form with the same navigation.
            Screen.DocumentDetail -> DocumentDetailScreen(nav, permissions, back = { screen.value = documentBack.value }, edit = { screen.value = Screen.DocumentForm })
            else -> DocumentFormScreen(nav, back = { screen.value = documentBack.value })
        }
    }
}

/** A document list a link opens (`/satis-faturalari` and its neighbours, with the link's filters): App's document screens on their own navigation, until the list closes. */
@Composable
internal fun NativeDocumentList(list: Screen, close: () -> Unit, filters: Map<String, String> = emptyMap()) {
    // A local screen state starting at the requested list, so this list navigates on its own apart
    // from App.
    val screen = remember { mutableStateOf(list) }
    val nav = remember { DocumentNavigation() }
    // Keeps each screen's saveable state (day, query, status filter) under its screen name, so a
    // list coming back from a detail shows the same day and filters.
    val lists = rememberSaveableStateHolder()
    // A close from the list sets the screen to Home; close() is then called once from an effect
    // instead of during composition.
    if (screen.value == Screen.Home) LaunchedEffect(Unit) { close() }
    else lists.SaveableStateProvider(screen.value.name) { DocumentScreen(screen, nav, ApiProvider.currentPermissions, lists, filters) }
}

/**
 * A day's documents of one kind, filtered on the device by status and text; a tap opens one. A link's
 * filters (q, period, from, to, page, pageSize) search the family's documents on the server instead.
 */
@Composable
internal fun DocumentListScreen(
    title: String,
    kind: DocumentKind,
    load: suspend (String) -> List<JsonObject>,
    select: (Long) -> Unit,
    create: () -> Unit,
    close: () -> Unit,
    initialDay: String? = null,
    filters: Map<String, String> = emptyMap(),
    family: String? = null,
) {
    // Search mode is on only when a family is given and filters is not empty; for example family
    // "sales-invoices" with filters {q=abc} searches "sales-invoices", while no filters keeps day
    // mode.
    val searchEndpoint = family.takeIf { filters.isNotEmpty() }
    // The list day is an ISO yyyy-MM-dd string, starting at today unless initialDay is given.
    val day = rememberSaveable { mutableStateOf(initialDay ?: LocalDate.now().toString()) }
    val query = rememberSaveable { mutableStateOf(filters["q"].orEmpty()) }
    // query is the typed text and filters rows locally on each change; submitted is what the
    // server search sends and is a key of the load effect, so only a change to submitted restarts
    // a search. Both start from the link's q.
    val submitted = rememberSaveable { mutableStateOf(filters["q"].orEmpty()) }
    // period is lowercased and defaults to "all"; from and to stay null when absent and are then
    // left out of the request.
    val period = rememberSaveable { mutableStateOf(filters["period"]?.lowercase() ?: "all") }
    val from = rememberSaveable { mutableStateOf(filters["from"]) }
    val to = rememberSaveable { mutableStateOf(filters["to"]) }
    // An absent or unparsable page or pageSize falls back to 1 and 20; these use plain remember,
    // so unlike the saveable states they are not restored after recreation.
    val page = remember { mutableIntStateOf(filters["page"]?.toIntOrNull() ?: 1) }
    val pageSize = remember { mutableIntStateOf(filters["pageSize"]?.toIntOrNull() ?: 20) }
    // The whole search response, kept next to rows for the paging controls; day mode leaves it
    // null.
    val paged = remember { mutableStateOf<JsonObject?>(null) }
    val filter = rememberSaveable { mutableStateOf(DocumentFilter.All) }
    val rows = remember { mutableStateOf(emptyList<JsonObject>()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Any change of day, search text, period, range or paging cancels the running load and starts
    // a new one.
    LaunchedEffect(day.value, submitted.value, period.value, from.value, to.value, page.intValue, pageSize.intValue) {
        // In day mode a day that is not a full ISO date, such as a half-typed one, loads nothing
        // and leaves the rows and loading flag as they were.
        if (searchEndpoint == null && !validListDay(day.value)) return@LaunchedEffect
        loading.value = true
        // Both the day loader and the search are wrapped, so a failure keeps the previous rows and
        // shows a message instead of throwing.
        runCatching {
            if (searchEndpoint == null) load(day.value)
            else ApiProvider.api.searchDocuments(searchEndpoint, mapOf("q" to submitted.value, "period" to period.value, "from" to from.value, "to" to to.value,
                "page" to "${page.intValue}", "pageSize" to "${pageSize.intValue}").filterValues { it != null }).also { paged.value = it }.array("items")
        }
            .onSuccess { rows.value = it; error.value = null }
            .onFailure { error.value = userMessage(it, "Belgeler yüklenemedi.") }
        // Cleared on success and on failure alike.
        loading.value = false
    }
    // Recomputed on every composition, so the status chips and typed text filter the rows in both
    // day and search mode.
    val visible = rows.value.filter { row -> documentListMatches(row, kind, filter.value, query.value) }
    // Passes the list state to DocumentListLazyContent, together with flags telling whether the
    // kind is a purchase invoice or a collection.
    val content = DocumentListLazyContent(
        searchEndpoint, kind == DocumentKind.PurchaseInvoice, loading.value, error.value, visible, day, from, page,
        to, kind == DocumentKind.Collection, period, pageSize, query, submitted, kind, filter, select, paged,
    )
    Scaffold(
        topBar = { PremiumTopBar(title, close) },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = create, icon = { Icon(Icons.Default.Add, null) }, text = { Text("Yeni") }, modifier = Modifier.testTag("documents.new"))
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("documents.list"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/** A row stays when its status fits filter and every word of query is in its number, party or total. */
internal fun documentListMatches(row: JsonObject, kind: DocumentKind, filter: DocumentFilter, query: String): Boolean {
    // Cancellation counts either the kind's status code or an isCancelled flag, which is false
    // when missing.
    val cancelled = documentIsCancelled(kind, row.int("status"), row.bool("isCancelled", false))
    val draft = documentIsDraft(kind, row.int("status"))
    // A cancelled document fits only All and Cancelled, even when its status is also a draft; for
    // example a cancelled draft is hidden under Draft and Processed.
    val fits = when (filter) {
        DocumentFilter.All -> true
        DocumentFilter.Draft -> !cancelled && draft
        DocumentFilter.Processed -> !cancelled && !draft
        DocumentFilter.Cancelled -> cancelled
    }
    // Each text field is taken from the first of the listed names the row has, so one check covers
    // orders, invoices, returns and collections alike.
    return fits && recordMatches(
        query,
        row.firstText("orderNumber", "number", "collectionNumber", "documentNumber", "supplierInvoiceNumber", "returnNumber"),
        row.firstText("customerName", "supplierName"),
        row.firstText("grandTotal", "sourceAmount"),
    )
}

/** Loads the document the opener chose and runs the actions its detail offers. */
@Composable
internal fun DocumentDetailScreen(nav: DocumentNavigation, permissions: Set<String>, back: () -> Unit, edit: () -> Unit) {
    // Kind and id are read from the navigation on each composition; the loader in it decides which
    // endpoint fetches the document.
    val kind = nav.documentKind.value
    val id = nav.selectedId.value ?: 0L
    val data = remember { mutableStateOf<JsonObject?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // A counter whose increment re-runs the load effect.
    val reload = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    val posting = remember { mutableStateOf(false) }
    val confirmPost = remember { mutableStateOf(false) }
    val cancelling = remember { mutableStateOf(false) }
    val confirmCancel = remember { mutableStateOf(false) }
    val conversion = remember { mutableStateOf<DocumentKind?>(null) }
    val converting = remember { mutableStateOf(false) }
    val sharing = remember { mutableStateOf(false) }
    val linkedReview = remember { mutableStateOf<JsonObject?>(null) }
    val linkedError = remember { mutableStateOf<String?>(null) }
    val printing = remember { mutableStateOf<BusinessPrintRoute?>(null) }
    val sourceInvoiceOpen = remember { mutableStateOf(false) }
    val sourceDeliveryOpen = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Loads again whenever the id changes or reload is bumped; a response wrapped in "data" is
    // unwrapped, and a failed load keeps the last loaded document.
    LaunchedEffect(id, reload.value) {
        runCatching { nav.documentLoader.value(id) }
            .onSuccess { data.value = it.getAsJsonObject("data") ?: it; loadError.value = null }
            .onFailure { loadError.value = userMessage(it, "Belge açılamadı.") }
    }
    // Each command sends the document's row version; a success reloads the detail.
    suspend fun command(fallback: String, call: suspend (Map<String, Any?>) -> JsonObject) {
        // The row version is null until the detail has loaded; a success clears the error and
        // bumps reload, a failure keeps the data and shows a message.
        runCatching { call(mapOf("rowVersion" to data.value?.text("rowVersion"))) }
            .onSuccess { error.value = null; reload.value++ }
            .onFailure { error.value = userMessage(it, fallback) }
    }
    // The confirm dialog sets posting; the effect runs one command and then clears the flag, and
    // the restart that clearing causes returns at the guard.
    LaunchedEffect(posting.value) {
        if (!posting.value) return@LaunchedEffect
        // A fresh random key is made for each run and passed with the call.
        val key = UUID.randomUUID().toString()
        command("Belge işlenemedi.") { body ->
            when (kind) {
                DocumentKind.Order -> ApiProvider.api.approveSalesOrder(id, key, body)
                DocumentKind.Delivery -> ApiProvider.api.postSalesDelivery(id, key, body)
                DocumentKind.SalesInvoice -> ApiProvider.api.issueSalesInvoice(id, key, body)
                else -> ApiProvider.api.postSalesReturn(id, key, body)
            }
        }
        // Clearing the flag lets the same confirm-then-post path run again.
        posting.value = false
    }
    LaunchedEffect(cancelling.value) {
        // Runs only when the cancel action has set cancelling; clearing it afterwards ends in this
        // guard.
        if (!cancelling.value) return@LaunchedEffect
        val key = UUID.randomUUID().toString()
        command("Belge iptal edilemedi.") { body ->
            when (kind) {
                DocumentKind.Order -> ApiProvider.api.cancelSalesOrder(id, key, body)
                DocumentKind.Delivery -> ApiProvider.api.cancelSalesDelivery(id, key, body)
                DocumentKind.SalesInvoice -> ApiProvider.api.cancelSalesInvoice(id, key, body)
                DocumentKind.SalesReturn -> ApiProvider.api.cancelSalesReturn(id, key, body)
                DocumentKind.PurchaseInvoice -> ApiProvider.api.cancelPurchaseInvoice(id, key, body)
                DocumentKind.Collection -> ApiProvider.api.cancelCollection(id, key, body)
            }
        }
        cancelling.value = false
    }
    // conversion holds the target kind while kind is the source.
    LaunchedEffect(conversion.value) {
        val target = conversion.value ?: return@LaunchedEffect
        converting.value = true
        val key = UUID.randomUUID().toString()
        command("Belge işlemi tamamlanamadı.") { body ->
            when {
                kind == DocumentKind.Delivery -> ApiProvider.api.convertDeliveryToInvoice(id, key, body)
                target == DocumentKind.Delivery -> ApiProvider.api.convertOrderToDelivery(id, key, body)
                else -> ApiProvider.api.convertOrderToInvoice(id, key, body)
            }
        }
        // Both flags are reset after the command, success or not; the null conversion restarts
        // this effect, which then returns at once.
        converting.value = false
        conversion.value = null
    }
    // canEdit is true when any permission of any area ends in ".Create" or ".Edit"; collections
    // cannot be advanced, and cancel is offered for every kind.
    val content = DocumentDetailLazyColumn(
        data, loadError, reload, error, kind,
        canEdit = permissions.any { it.endsWith(".Create") || it.endsWith(".Edit") },
        canAdvance = kind != DocumentKind.Collection,
        permissions = permissions,
        canCancel = true,
        title = nav.documentTitle.value,
        id = id,
        campaignChangesState = remember { mutableStateOf(null) },
        campaignSavingState = remember { mutableStateOf(false) },
        campaignScope = scope,
        postingState = posting,
        edit = edit,
        confirmPostState = confirmPost,
        sourceInvoiceOpenState = sourceInvoiceOpen,
        convertingState = converting,
        sourceDeliveryOpenState = sourceDeliveryOpen,
        conversionState = conversion,
        linkedReviewState = linkedReview,
        linkedErrorState = linkedError,
        cancellingState = cancelling,
        confirmCancelState = confirmCancel,
        sharingState = sharing,
        context = context,
        printingState = printing,
    )
    // An active print route replaces the whole detail, dialogs included; closing it clears the
    // route and the detail shows again.
    printing.value?.let { route ->
        NativeBusinessPrintScreen(route) { printing.value = null }
        return
    }
    // "Faturayı kesinleştir" / "İrsaliyeyi kesinleştir": the source-document screen on this order or delivery.
    if (sourceInvoiceOpen.value || sourceDeliveryOpen.value) {
        // The route flag is true for orders and the last argument tells a delivery from an
        // invoice; closing clears both flags and reloads the detail.
        SourceInvoiceScreen(SourceInvoiceRoute(kind == DocumentKind.Order, id, sourceDeliveryOpen.value)) {
            sourceInvoiceOpen.value = false
            sourceDeliveryOpen.value = false
            reload.value++
        }
        return
    }
    // The share button opens the document's link screen (the server makes the link, the system share sheet sends it).
    if (sharing.value) {
        // Sales invoices and collections share under their own family; every other kind is shared
        // as a purchase invoice.
        val family = when (kind) {
            DocumentKind.SalesInvoice -> "satis-faturalari"
            DocumentKind.Collection -> "tahsilatlar"
            else -> "alis-faturalari"
        }
        NativeDocumentShareScreen(DocumentShareRoute(family, id)) { sharing.value = false }
        return
    }
    // Reached only while no print, source-document or share screen is open.
    Scaffold(topBar = { PremiumTopBar(nav.documentTitle.value, back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("document.detail"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
    // Confirming closes the dialog and sets posting, which starts the post effect.
    if (confirmPost.value) AlertDialog(
        onDismissRequest = { confirmPost.value = false },
        title = { Text(advanceLabel(kind)) },
        text = { Text("Belge işlensin mi?") },
        confirmButton = { KobiTextButton(onClick = { confirmPost.value = false; posting.value = true }) { Text("Onayla") } },
        dismissButton = { KobiTextButton(onClick = { confirmPost.value = false }) { Text("Vazgeç") } },
    )
    if (confirmCancel.value) {
        // Remembered inside the dialog branch, so it starts false each time the cancel dialog
        // opens; the label uses the linked family, or null when it is blank.
        val together = remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { confirmCancel.value = false },
            title = { Text("Belgeyi iptal et") },
            text = { Text(linkedError.value ?: "Belge iptal edilsin mi?") },
            confirmButton = { KobiTextButton(onClick = CancelConfirmedAction(confirmCancel, cancelling)) { CancelButtonLabel(linkedReview.value?.text("family")?.ifBlank { null }, together)(this) } },
            dismissButton = { KobiTextButton(onClick = { confirmCancel.value = false }) { Text("Vazgeç") } },
        )
    }
}

/** A document's in-app link (`/satis-siparisleri/{id}` and its neighbours): its detail, and its form for editing. */
@Composable
fun NativeDocumentDestination(path: String, onBack: () -> Unit) {
    // The path must hold a family and then a numeric id, for example "/satis-siparisleri/42"
    // becomes family "satis-siparisleri" and id 42; the navigation is rebuilt only when the path
    // changes.
    val nav = remember(path) { path.trim('/').split('/').let { (family, id) -> documentNavigation(family, id.toLong()) } }
    // Keyed on the path, so opening another document leaves edit mode.
    val editing = remember(path) { mutableStateOf(false) }
    // Leaving the form returns to the detail, not to the caller.
    if (editing.value) DocumentFormScreen(nav, { editing.value = false })
    else DocumentDetailScreen(nav, ApiProvider.currentPermissions, onBack) { editing.value = true }
}

/** The navigation of one document family's record (`satis-siparisleri`, ...); a null id is a new document. */
internal fun documentNavigation(family: String, id: Long?) =
        DocumentNavigation().apply {
            // The id is stored as given; the kind, title and loader follow from the family.
            selectedId.value = id
            // Any family not listed, including an unknown one, opens as a collection.
            val opened = when (family) {
                "satis-siparisleri" -> Triple(DocumentKind.Order, "Satış siparişi", ApiProvider.api::salesOrder)
                "satis-irsaliyeleri" -> Triple(DocumentKind.Delivery, "Satış irsaliyesi", ApiProvider.api::salesDelivery)
                "satis-faturalari" -> Triple(DocumentKind.SalesInvoice, "Satış faturası", ApiProvider.api::salesInvoice)
                "satis-iadeleri" -> Triple(DocumentKind.SalesReturn, "Satış iadesi", ApiProvider.api::salesReturn)
                "alis-faturalari" -> Triple(DocumentKind.PurchaseInvoice, "Alış faturası", ApiProvider.api::purchaseInvoice)
                "alis-iadeleri" -> Triple(DocumentKind.PurchaseInvoice, "Alış iadesi", ApiProvider.api::purchaseInvoice).also { purchaseReturnMode.value = true }
                else -> Triple(DocumentKind.Collection, "Tahsilat", ApiProvider.api::collection)
            }
            documentKind.value = opened.first
            documentTitle.value = opened.second
            // The chosen function reference is wrapped into the loader the detail screen calls
            // with the id.
            documentLoader.value = { opened.third(it) }
        }

/** `/{family}/{id}/duzenle`: the saved document's form, saved back as a correction; payments open their own record screen. */
@Composable
fun NativeDirectDocumentEdit(route: DirectDocumentEditRoute, close: () -> Unit) {
    // Customer and supplier payments open in ManagementScreen under their own title and record
    // path instead of the document form.
    if (route.family == "odemeler" || route.family == "tedarikci-odemeleri") {
        ManagementScreen(if (route.family == "odemeler") "Ödeme" else "Tedarikçi ödemesi", "/${route.family}/${route.id}", close)
        return
    }
    // Remembered per route, so the form keeps its navigation across recompositions of the same
    // route.
    DocumentFormScreen(remember(route) { documentNavigation(route.family, route.id) }, close)
}

