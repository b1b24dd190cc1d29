/*
 * Turns a management path into the native Compose screen that shows it. ManagementScreen joins the
 * path to ApiProvider.baseURL, parses it as a Uri and runs a set of matchers, mostly file-private
 * regexes and predicates over the path and the query names. Each matcher returns null or false, or
 * it extracts ids and filters. A single when expression then picks the first branch whose matcher
 * succeeded, so branch order decides which screen wins when matchers overlap. Many matchers accept
 * a link only when its query names come from a fixed set, and several require no query at all.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telmetix.app.data.ApiProvider
import java.time.LocalDate
import java.util.UUID

/**
 * Matches a product id with no leading zero, optionally followed by one of two action segments.
 * Group 1 is the id and group 2 the action, or an empty string when absent; for example
 * /urunler/42/etiket gives 42 and etiket.
 */
private val productDestinationPattern = Regex(
    "^/urunler/([1-9][0-9]*)(?:/(etiket|duzenle))?$"
)

/**
 * Group 1 is the ticket id, and the trailing yazdir segment is required, so a bare
 * /servis/fisler/7 does not match here.
 */
private val servicePrintPattern = Regex(
    "^/servis/fisler/([1-9][0-9]*)/yazdir$"
)

/**
 * Group 1 captures the optional yazici/ prefix and group 2 the id. printDesignTarget checks
 * whether group 1 took part to tell the two target kinds apart.
 */
private val printEditorPattern = Regex(
    "^/cikti-tasarimlari/(yazici/)?([1-9][0-9]*)/duzenle$"
)

/**
 * Group 2 is yazdir, pdf or empty. ManagementScreen passes whether it is non-empty to the
 * quotation screen as a boolean.
 */
private val quotationPattern = Regex(
    "^/satis-teklifleri/([1-9][0-9]*)(?:/(yazdir|pdf))?$"
)

/**
 * Anchored at both ends, so /servis/fisler/olustur and /servis/fisler/7/yazdir are never read as a
 * ticket id.
 */
private val serviceTicketPattern = Regex(
    "^/servis/fisler/([1-9][0-9]*)$"
)

private val salesPersonnelAccountPattern = Regex(
    "^/satis-saha/personel-hesaplari/([1-9][0-9]*)$"
)

private val salesCountPattern = Regex(
    "^/satis-saha/sayimlar/([1-9][0-9]*)$"
)

private val cashierClosingPattern = Regex(
    "^/kasa-yonetimi/kasiyer-gun-sonu/([1-9][0-9]*)$"
)

private val auditRecordPattern = Regex(
    "^/yonetim/denetim-kayitlari/([1-9][0-9]*)$"
)

/**
 * Only a bare numeric record path matches. ManagementScreen also requires an empty query before it
 * uses this id.
 */
private val warehouseRecordPattern = Regex(
    "^/depolar/([1-9][0-9]*)$"
)

private val customerRecordPattern = Regex(
    "^/musteriler/([1-9][0-9]*)$"
)

/**
 * Accepts only the 8-4-4-4-12 hex grouping, in either letter case. mobileDecisionId returns group
 * 1 exactly as written, with no change of case.
 */
private val mobileDecisionPattern = Regex(
    "^/yonetim/mobil-kararlar/" +
        "([0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-" +
        "[0-9a-fA-F]{4}-[0-9a-fA-F]{12})$"
)

/**
 * Null whenever the link has any query parameter, so a product link that carries a query is never
 * treated as a product destination.
 */
private fun productDestination(uri: Uri): MatchResult? =
    if (uri.queryParameterNames.isEmpty())
        uri.path?.let(productDestinationPattern::matchEntire) else null

/**
 * Ignores the query. Because the pattern already allows only digits, toLongOrNull returns null
 * only for digit runs too long for a Long.
 */
private fun servicePrintId(uri: Uri): Long? = uri.path
    ?.let(servicePrintPattern::matchEntire)
    ?.groupValues
    ?.get(1)
    ?.toLongOrNull()

/**
 * The create path yields a template target with no id, and the editor pattern yields a template or
 * printer target with its id. Any query makes the link unmatched.
 */
private fun printDesignTarget(uri: Uri): PrintDesignTarget? {
    val names = uri.queryParameterNames
    if (names.isNotEmpty()) return null
    // Checked before the pattern because olustur is not numeric and could never match
    // printEditorPattern.
    if (uri.path == "/cikti-tasarimlari/olustur") {
        return PrintDesignTarget("template")
    }
    val match = uri.path?.let(printEditorPattern::matchEntire)
        ?: return null
    // An id that overflows Long rejects the link rather than opening some other record.
    val id = match.groupValues[2].toLongOrNull() ?: return null
    return PrintDesignTarget(
        if (match.groups[1] == null) "template" else "printer",
        id
    )
}

/**
 * && binds tighter than ||, so this reads as (list path with no query) or (any resolved target).
 * For example, /cikti-tasarimlari?x=1 is false and /cikti-tasarimlari/yazici/3/duzenle is true.
 */
private fun printDesignLink(uri: Uri): Boolean =
    uri.path == "/cikti-tasarimlari" &&
        uri.queryParameterNames.isEmpty() ||
        printDesignTarget(uri) != null

/**
 * Allows three query shapes: none, only revision parameters, or exactly details=web. Any other mix
 * returns null before the path is tested.
 */
private fun quotationTarget(uri: Uri): MatchResult? {
    val names = uri.queryParameterNames
    // For example, ?revision=2 passes and ?details=web passes, but ?revision=2&details=web returns
    // null because it is neither all revision nor exactly details.
    if (names.isNotEmpty() && !names.all { it == "revision" } &&
        !(names == setOf("details") && uri.getQueryParameter("details") == "web")
    ) {
        return null
    }
    return uri.path?.let(quotationPattern::matchEntire)
}

/**
 * The list path matches with no query, with any subset of the listed filter names, or with exactly
 * settings=web. Filter values are not checked here.
 */
private fun quotationListLink(uri: Uri): Boolean =
    uri.path == "/satis-teklifleri" &&
        (uri.queryParameterNames.isEmpty() ||
            uri.queryParameterNames.all {
                it in setOf(
                    "q",
                    "from",
                    "to",
                    "period",
                    "page",
                    "pageSize",
                    "status"
                )
            } ||
            uri.queryParameterNames == setOf("settings") &&
            uri.getQueryParameter("settings") == "web")

/**
 * Compiles its regex on each call. Returns the register id for the edit path, or null when the
 * path differs or the id overflows Long.
 */
internal fun cashEditRecord(path: String): Long? =
    Regex("^/kasa-yonetimi/kasa/([1-9][0-9]*)/duzenle$")
        .matchEntire(path)
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull()

/**
 * Takes the bare register path. ManagementScreen checks the from and to query values separately
 * before using the id.
 */
internal fun cashDetailRecord(path: String): Long? =
    Regex("^/kasa-yonetimi/kasa/([1-9][0-9]*)$")
        .matchEntire(path)
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull()

internal fun cashDeleteRecord(path: String): Long? =
    Regex("^/kasa-yonetimi/kasa/([1-9][0-9]*)/sil$")
        .matchEntire(path)
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull()

/**
 * Flattens the query into a map from each name to its first value, with absent values as empty
 * strings, and leaves the decision to businessPrintRoute. Repeated names collapse into one entry.
 */
private fun businessPrintDestination(uri: Uri): BusinessPrintRoute? =
    businessPrintRoute(
        uri.path.orEmpty(),
        uri.queryParameterNames.associateWith {
            uri.getQueryParameter(it).orEmpty()
        }
    )

/**
 * Builds the same first-value query map as businessPrintDestination, but hands it to
 * sourceInvoiceRoute.
 */
private fun sourceInvoiceDestination(uri: Uri): SourceInvoiceRoute? =
    sourceInvoiceRoute(
        uri.path.orEmpty(),
        uri.queryParameterNames.associateWith {
            uri.getQueryParameter(it).orEmpty()
        }
    )

/**
 * Any query disqualifies the link. Otherwise excelImportPath decides from the path alone.
 */
private fun excelImportDestination(uri: Uri): String? =
    if (uri.queryParameterNames.isEmpty()) excelImportPath(uri.path.orEmpty())
    else null

/**
 * Returns the import base path paired with a template type. The type is null for most imports, and
 * 1 or 2 for the price list import, where the type query selects one of two layouts.
 */
private fun excelTemplateDestination(uri: Uri): Pair<String, Int?>? {
    // Only paths ending in /sablon are template downloads. The suffix is stripped before
    // excelImportPath is asked about the base.
    if (uri.path?.endsWith("/sablon") != true) return null
    val base = excelImportPath(uri.path.orEmpty().removeSuffix("/sablon"))
        ?: return null
    // Every import other than /fiyat-listeleri/excel must carry no query, so a template link with
    // ?type= on another import is rejected.
    if (uri.path.orEmpty().removeSuffix("/sablon") != "/fiyat-listeleri/excel") {
        return if (uri.queryParameterNames.isEmpty()) base to null else null
    }
    // With no query, the price list template defaults to type 1.
    if (uri.queryParameterNames.isEmpty()) return base to 1
    // type must be the only name and appear exactly once. The value is lowercased, so
    // ?type=Classic gives 2 and ?type=PaymentBased gives 1, while ?type=3 returns null.
    val value = uri.getQueryParameters("type").singleOrNull()
        ?.takeIf { uri.queryParameterNames == setOf("type") }
        ?.lowercase()
        ?: return null
    return when (value) {
        "2", "classic" -> base to 2
        "1", "paymentbased" -> base to 1
        else -> null
    }
}

/**
 * Accepts the report and its print path with no query, or with only from, to and period names.
 * ManagementScreen passes every value on and detects printing by the /yazdir suffix.
 */
private fun paymentControlLink(uri: Uri): Boolean =
    uri.path in setOf(
        "/raporlar/odeme-kontrol",
        "/raporlar/odeme-kontrol/yazdir"
    ) &&
        uri.queryParameterNames.all {
            it in setOf("from", "to", "period")
        }

/**
 * For /musteriler at least one query name is required, so the bare customer list is not caught
 * here, and each name must be from the set and appear once. For /tedarikciler only a single sort
 * is accepted.
 */
private fun dashboardBalanceLink(uri: Uri): Boolean =
    when (uri.path) {
        "/musteriler" -> uri.queryParameterNames.isNotEmpty() &&
            uri.queryParameterNames.all {
                it in setOf("sort", "q", "page", "pageSize") &&
                    uri.getQueryParameters(it).size == 1
            }
        "/tedarikciler" -> uri.queryParameterNames == setOf("sort") &&
            uri.getQueryParameters("sort").size == 1
        else -> false
    }

/**
 * Matches a single-day collections link: from is required and to must equal it. For example,
 * ?from=A&to=A passes, but ?from=A alone fails because to is then null.
 */
private fun dashboardCollectionsLink(uri: Uri): Boolean {
    if (uri.path != "/tahsilatlar") return false
    // Any name other than from and to rejects the link.
    if (uri.queryParameterNames.any { it != "from" && it != "to" }) {
        return false
    }
    val from = uri.getQueryParameter("from") ?: return false
    // The values are compared as plain strings and are not parsed as dates.
    return from == uri.getQueryParameter("to")
}

/**
 * Needs exactly one name, openOnly, whose value is true in any letter case.
 */
private fun dashboardOpenOrdersLink(uri: Uri): Boolean =
    uri.path == "/satis-siparisleri" &&
        uri.queryParameterNames == setOf("openOnly") &&
        uri.getQueryParameter("openOnly")
            .equals("true", ignoreCase = true)

/**
 * Dates are passed through unparsed, and an empty query also matches.
 */
private fun salesReportLink(uri: Uri): Boolean =
    uri.path == "/raporlar/satis" &&
        uri.queryParameterNames.all { it == "from" || it == "to" }

/**
 * Only asOf may appear, and an empty query also matches.
 */
private fun agingReportLink(uri: Uri): Boolean =
    uri.path == "/raporlar/cari-yaslandirma" &&
        uri.queryParameterNames.all { it == "asOf" }

/**
 * Works on encodedPath, so percent-encoded segments are compared in encoded form. Returns the
 * overview, the new-route form, or a route by id with an edit or customer action; otherwise it
 * returns null.
 */
private fun salesRouteManagement(uri: Uri): SalesRouteManagement? {
    val path = uri.encodedPath
    if (path == "/satis-saha" && uri.queryParameterNames.isEmpty()) {
        return SalesRouteManagement(null)
    }
    if (path == "/satis-saha/rotalar/yeni" &&
        uri.queryParameterNames.isEmpty()
    ) {
        return SalesRouteManagement(null, "new")
    }
    val match = Regex(
        "^/satis-saha/rotalar/([1-9][0-9]*)(?:/(duzenle|musteri))?$"
    ).matchEntire(path.orEmpty()) ?: return null
    val id = match.groupValues[1].toLongOrNull() ?: return null
    val action = match.groupValues[2]
    val names = uri.queryParameterNames
    // The customer action allows an empty query or a single customerId. Because all() is true on
    // an empty set, /satis-saha/rotalar/4/musteri yields customers with a null customer id.
    if (action == "musteri" && names.all { it == "customerId" }) {
        // singleOrNull gives null when customerId is repeated, and the next check turns that into
        // a rejection.
        val customerId = uri.getQueryParameters("customerId")
            .singleOrNull()
        val parsedCustomerId = customerId?.toLongOrNull()
        // For example, ?customerId=0 or ?customerId=x returns null, while ?customerId=12 gives
        // customers for route 4 and customer 12.
        if (names.isNotEmpty() && (parsedCustomerId == null || parsedCustomerId <= 0L)) {
            return null
        }
        return SalesRouteManagement(id, "customers", parsedCustomerId)
    }
    // Plain and edit route paths must carry no query. A musteri link with other query names also
    // ends here and is rejected.
    if (names.isNotEmpty()) return null
    return SalesRouteManagement(
        id,
        when (action) {
            "duzenle" -> "edit"
            else -> ""
        }
    )
}

/**
 * Matches the account list or one account by id, but only with no query. ManagementScreen calls
 * recordId again to pass the id, or null for the list.
 */
private fun salesPersonnelAccountLink(uri: Uri): Boolean =
    uri.queryParameterNames.isEmpty() && (
        uri.encodedPath == "/satis-saha/personel-hesaplari" ||
            recordId(uri, salesPersonnelAccountPattern) != null
        )

private fun salesCountLink(uri: Uri): Boolean =
    uri.queryParameterNames.isEmpty() && (
        uri.encodedPath == "/satis-saha/sayimlar" ||
            recordId(uri, salesCountPattern) != null
        )

private fun cashierClosingLink(uri: Uri): Boolean =
    uri.queryParameterNames.isEmpty() && (
        uri.path == "/kasa-yonetimi/kasiyer-gun-sonu" ||
            recordId(uri, cashierClosingPattern) != null
        )

/**
 * Shared by the single-record patterns. Returns group 1 of a full match as a Long, or null when
 * the path is absent, does not match, or overflows Long.
 */
private fun recordId(uri: Uri, pattern: Regex): Long? = uri.path
    ?.let(pattern::matchEntire)
    ?.groupValues
    ?.get(1)
    ?.toLongOrNull()

private fun mobileDecisionId(uri: Uri): String? = uri.path
    ?.let(mobileDecisionPattern::matchEntire)
    ?.groupValues
    ?.get(1)

/**
 * Precedence groups this as (list path with only page names) or (a decision id with no query).
 */
private fun mobileDecisionsLink(uri: Uri): Boolean =
    (
        uri.path == "/yonetim/mobil-kararlar" &&
            uri.queryParameterNames.all { it == "page" }
        ) ||
        mobileDecisionId(uri) != null && uri.queryParameterNames.isEmpty()

/**
 * tenantId is the only allowed name. Its value is parsed later, and a non-numeric value becomes
 * null.
 */
private fun serverResourcesLink(uri: Uri): Boolean =
    uri.path == "/yonetim/sunucu-kaynaklari" &&
        uri.queryParameterNames.all { it == "tenantId" }

private fun desktopDevicesLink(uri: Uri): Boolean =
    uri.path == "/masaustu-cihazlari" &&
        uri.queryParameterNames.isEmpty()

/**
 * Values of these filters are not checked; ManagementScreen hands all of them to the screen as a
 * map.
 */
private fun userDevicesLink(uri: Uri): Boolean =
    uri.path == "/yonetim/kullanici-cihazlari" &&
        uri.queryParameterNames.all {
            it in setOf("from", "to", "search", "page")
        }

/**
 * Reads as (list path with only action and search names) or (a record id with no query), because
 * && binds tighter than ||.
 */
private fun auditLink(uri: Uri): Boolean =
    (
        uri.path == "/yonetim/denetim-kayitlari" &&
            uri.queryParameterNames.all {
                it == "action" || it == "search"
            }
        ) ||
        recordId(uri, auditRecordPattern) != null &&
        uri.queryParameterNames.isEmpty()

private fun serviceTicketsLink(uri: Uri): Boolean =
    uri.path == "/servis/fisler" &&
        uri.queryParameterNames.all { it == "query" || it == "deleted" }

/**
 * Only the names are checked here. ManagementScreen parses the values and applies its defaults.
 */
private fun serviceTicketCreateLink(uri: Uri): Boolean =
    uri.path == "/servis/fisler/olustur" &&
        uri.queryParameterNames.all {
            it in setOf("customerId", "assetId", "kind")
        }

/**
 * Shows only a titled top bar with an empty body. ManagementScreen uses it when
 * fieldVisitsAvailable rejects the current permissions.
 */
@Composable
private fun AccessDeniedManagementScreen(close: () -> Unit) {
    Scaffold(
        topBar = {
            PremiumTopBar("Erişim yetkisi", close)
        }
    ) { }
}

/**
 * Computes every matcher result before the when and then renders exactly one screen, with close
 * handed to each screen as its way back. Apart from the data: check, title is read only by the
 * fallback scaffold.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManagementScreen(title: String, path: String, close: () -> Unit) {
    // A document handed over as a data address (the service settings' backup, with its button's title) is shared.
    if (title.startsWith("data:")) return SharedDocument(title, path, close)
    // Trailing slashes on the base are trimmed so the join never doubles them. The path must begin
    // with a slash for the result to form a proper URL.
    val base = ApiProvider.baseURL
    val url = base.trimEnd('/') + path
    // Uri.path is the decoded path and encodedPath the raw one. Matchers here use one or the
    // other, and the two differ only for percent-encoded characters.
    val uri = Uri.parse(url)
    // Many matchers below are consulted only when the link has no query string at all.
    val requestScopedRoot = uri.queryParameterNames.isEmpty()
    val marketReportFilters = marketReportFilters(uri)
    val marketOrdersFilters = marketOrdersFilterLink(uri)
    val media = managementMedia(uri)
    val routeManagement = salesRouteManagement(uri)
    val surveyRoute = surveyManagementRoute(uri)
    val documentShareRoute = DocumentShareRoute.match(uri)
    val inventorySearch = inventorySearchLink(uri)
    val stockAdjustmentWarehouse = stockAdjustmentWarehouse(uri)
    val filteredDocuments = filteredDocumentList(uri)
    val dashboardProduct = dashboardProductLink(uri)
    val catalogRecord = if (requestScopedRoot) {
        catalogManagementDetail(uri.encodedPath.orEmpty())
    } else null
    val productDestination = productDestination(uri)
    val productId = productDestination?.groupValues?.get(1)
        ?.toLongOrNull()
    // Accepts any 36 characters of hex digits and dashes, optionally followed by one of two action
    // segments, and only when there is no query.
    val marketOrderId = if (requestScopedRoot) {
        // UUID.fromString rejects malformed text, and runCatching turns that into null. toString
        // gives the lowercase canonical form, so an upper-case id in the link reaches the screens
        // in lowercase.
        Regex(
            "^/b2c-siparisleri/" +
                "([0-9a-fA-F-]{36})(?:/(?:durum|geliver-etiket))?$"
        )
            .matchEntire(uri.path.orEmpty())
            ?.groupValues
            ?.get(1)
            ?.let { canonical ->
                runCatching { UUID.fromString(canonical).toString() }
                    .getOrNull()
            }
    } else null
    // Chosen before the check so one loop serves both paths: customerId on /musteri-cari and
    // supplierId otherwise.
    val accountIdName =
        if (uri.path == "/musteri-cari") "customerId" else "supplierId"
    // Needs at least one query name, and every name must be the id or a date. The id must be a
    // positive Long and each date an ISO date; for example ?customerId=5&dateFrom=bad fails. A
    // link with only dates and no id still passes.
    val isAccountStatement =
        (uri.path == "/musteri-cari" || uri.path == "/tedarikci-cari") &&
            uri.queryParameterNames.isNotEmpty() &&
            uri.queryParameterNames.all { name ->
                when {
                    name == accountIdName ->
                        uri.getQueryParameter(name)?.toLongOrNull()?.let { it > 0 } == true
                    name == "dateFrom" || name == "dateTo" ->
                        runCatching {
                            LocalDate.parse(uri.getQueryParameter(name))
                        }.isSuccess
                    else -> false
                }
            }
    val supplierPaymentId = if (requestScopedRoot) {
        supplierPaymentRecordId(uri.path.orEmpty())
    } else null
    // Group 1 names the record family and group 2 holds the id. The when below branches on group
    // 1, so these four alternatives must stay in step with its branches.
    val balanceDestination = if (requestScopedRoot) {
        Regex(
            "^/(tedarikciler|fiyat-listeleri|stok-transferleri|odemeler)/" +
                "([1-9][0-9]*)$"
        ).matchEntire(uri.path.orEmpty())
    } else null
    val balanceRecordId = balanceDestination?.groupValues?.get(2)
        ?.toLongOrNull()
    // Edit form for a customer or a supplier. The regex allows only these two families, so the
    // else in the when below means tedarikciler.
    val partyDestination = if (requestScopedRoot) {
        Regex(
            "^/(musteriler|tedarikciler)/([1-9][0-9]*)/duzenle$"
        ).matchEntire(uri.path.orEmpty())
    } else null
    val partyRecordId = partyDestination?.groupValues?.get(2)
        ?.toLongOrNull()
    val catalogEdit = if (requestScopedRoot) {
        catalogManagementEdit(uri.path.orEmpty())
    } else null
    val directDocumentEdit = if (requestScopedRoot) {
        directDocumentEditRoute(uri.path.orEmpty())
    } else null
    // Ignores the query here. cashEntry below applies the query rule.
    val cashEntryId = Regex(
        "^/kasa-yonetimi/kasa/([1-9][0-9]*)/para-hareketi$"
    ).matchEntire(uri.path.orEmpty())
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull()
    // Keeps the id only when the query is empty or holds just isIncoming with true or false in any
    // case. ?isIncoming=yes drops the link to later branches, and a missing value passes false to
    // the screen.
    val cashEntry = cashEntryId?.takeIf {
        uri.queryParameterNames.all { it == "isIncoming" } &&
            uri.getQueryParameter("isIncoming")
                ?.lowercase() in setOf(null, "true", "false")
    }
    // Read from the registerId query on /kasa-yonetimi. Every other name must be from or to with a
    // parseable ISO date, and because && binds tighter than ||, registerId itself skips the date
    // check. For example, ?registerId=3&from=bad gives null, and registerId=0 fails it > 0.
    val registerId =
        uri.getQueryParameter("registerId")?.toLongOrNull()
            ?.takeIf {
                it > 0 &&
                    uri.path == "/kasa-yonetimi" &&
                    uri.queryParameterNames.all {
                        it == "registerId" || it in setOf(
                            "from",
                            "to"
                        ) &&
                            runCatching {
                                LocalDate.parse(uri.getQueryParameter(it))
                            }.isSuccess
                    }
            }
    // The register detail path allows only from and to, each a parseable date. With no query all()
    // is true and the id is kept.
    val cashDetailId = cashDetailRecord(
        uri.path.orEmpty()
    )?.takeIf {
        uri.queryParameterNames.all {
            it in setOf("from", "to") &&
                runCatching {
                    LocalDate.parse(uri.getQueryParameter(it))
                }.isSuccess
        }
    }
    val cashDeleteRegisterId = if (requestScopedRoot) cashDeleteRecord(
        uri.path.orEmpty()
    ) else null
    val cashEditRegisterId = if (requestScopedRoot) cashEditRecord(
        uri.path.orEmpty()
    ) else null
    val filteredNativeReport = nativeFilteredReportLink(uri)
    // nativeReportFileRoute receives the path and the first value of each query name, with missing
    // values as empty strings.
    val nativeReportFileRoute =
        nativeReportFileRoute(
            uri.path.orEmpty(),
            uri.queryParameterNames
                .associateWith {
                    uri.getQueryParameter(it).orEmpty()
                }
        )
    val businessPrint = businessPrintDestination(uri)
    val priceMatrixRecordId = if (requestScopedRoot) {
        priceMatrixId(uri.path.orEmpty())
    } else null
    val sourceInvoice = sourceInvoiceDestination(uri)
    val importDestination = excelImportDestination(uri)
    val template = excelTemplateDestination(uri)
    val servicePrintId = servicePrintId(uri)
    val serviceTicketId = recordId(
        uri,
        serviceTicketPattern
    )
    val warehouseRecordId = recordId(
        uri,
        warehouseRecordPattern
    )
    val customerRecordId = recordId(
        uri,
        customerRecordPattern
    )
    // Read once here and passed to the screens that gate actions. Some branches read
    // ApiProvider.currentPermissions again directly.
    val permissions = ApiProvider.currentPermissions
    // These ManagementNavigation helpers receive the base and the full URL string, not the parsed
    // Uri.
    val serviceRequestsRoute =
        ManagementNavigation.serviceRequests(base, url)
    val documentDetailPath =
        ManagementNavigation.documentDetail(base, url)
    val ticketCorrectionId =
        ManagementNavigation.ticketCorrection(base, url)
    val adminRoute = ManagementNavigation.admin(base, url)
    val helpRoute = ManagementNavigation.help(base, url)
    val serviceCalendarRoute =
        ManagementNavigation.serviceCalendar(base, url)
    val smsSegment = ManagementNavigation.serviceSms(base, url)
    val serviceAssetRoute =
        ManagementNavigation.serviceAsset(base, url)
    val fieldActivityRoute =
        ManagementNavigation.fieldActivity(base, url)
    val customerWebOrderId =
        ManagementNavigation.customerWebOrder(base, url)
    val accountDeletionRoute =
        ManagementNavigation.accountDeletion(base, url)
    val loyaltyRoute =
        ManagementNavigation.loyalty(base, url)
    val contractRoute =
        ManagementNavigation.salesContract(base, url)
    val campaignRoute =
        ManagementNavigation.campaign(base, url)
    val passwordRoute =
        ManagementNavigation.isPasswordChange(base, url)
    // The first true branch wins, so order matters where matchers overlap. For example,
    // /tahsilatlar with equal from and to is taken by dashboardCollectionsLink before
    // filteredDocuments sees it, while unequal bounds fall through to the filtered list.
    when {
        passwordRoute -> ChangeOwnPasswordScreen(close)
        marketOrderId != null -> {
            // The label suffix opens the shipping label screen. The bare id and the durum suffix
            // both open the order record.
            if (uri.path.orEmpty().endsWith("/geliver-etiket")) {
                NativeShippingLabelScreen(marketOrderId, close)
            } else {
                NativeMarketOrderRecord(marketOrderId, close)
            }
        }
        supplierPaymentId != null -> NativeSupplierPaymentDetail(
            supplierPaymentId,
            close
        )
        // The inner when has no else. Whenever balanceRecordId is set, group 1 is one of the four
        // families, so exactly one branch runs.
        balanceRecordId != null -> when (
            balanceDestination?.groupValues?.get(1)
        ) {
            "tedarikciler" -> BalanceSupplierDestination(
                balanceRecordId,
                close
            )
            "fiyat-listeleri" -> NativePriceListRecord(
                balanceRecordId,
                close
            )
            "stok-transferleri" -> NativeStockTransferRecord(
                balanceRecordId,
                close
            )
            "odemeler" -> NativeExpensePaymentRecord(
                balanceRecordId,
                close
            )
        }
        partyRecordId != null -> when (
            partyDestination?.groupValues?.get(1)
        ) {
            "musteriler" -> CustomerForm(partyRecordId, close) {
                close()
            }
            else -> SupplierForm(partyRecordId, close) {
                close()
            }
        }
        catalogEdit != null -> NativeCatalogManagementEdit(
            catalogEdit,
            close
        )
        directDocumentEdit != null -> NativeDirectDocumentEdit(
            directDocumentEdit,
            close
        )
        cashEntry != null -> NativeCashEntryDestination(
            cashEntry,
            uri.getQueryParameter("isIncoming")
                .equals("true", ignoreCase = true),
            close
        )
        // The two ids need different paths, so at most one is set. from and to are passed as raw
        // strings.
        cashDetailId != null || registerId != null -> {
            NativeManagementRoot(
                "/kasa-yonetimi",
                close,
                cashDetailId ?: registerId,
                uri.getQueryParameter("from"),
                uri.getQueryParameter("to")
            )
        }
        // Without Finance.Cash.DeleteRegister, the link falls back to the cash management root
        // instead of showing a denial.
        cashDeleteRegisterId != null -> {
            if (permissions.contains(
                    "Finance.Cash.DeleteRegister"
                )
            ) {
                CashMutationDialog(
                    "delete",
                    cashDeleteRegisterId,
                    close,
                    close
                )
            } else NativeManagementRoot(
                "/kasa-yonetimi",
                close
            )
        }
        // Editing a register is gated by the create permission, as the kasa-olustur branch further
        // down is.
        cashEditRegisterId != null -> {
            if (permissions.contains(
                    "Finance.Cash.CreateRegister"
                )
            ) {
                CashMutationDialog(
                    "edit",
                    cashEditRegisterId,
                    close,
                    close
                )
            } else NativeManagementRoot(
                "/kasa-yonetimi",
                close
            )
        }
        businessPrint != null -> NativeBusinessPrintScreen(
            businessPrint,
            close
        )
        nativeReportFileRoute != null -> NativeReportFileScreen(
            nativeReportFileRoute,
            close
        )
        priceMatrixRecordId != null -> NativePriceMatrixScreen(
            priceMatrixRecordId,
            close
        )
        sourceInvoice != null -> SourceInvoiceScreen(
            sourceInvoice,
            close
        )
        catalogRecord != null -> CatalogManagementDetailScreen(
            catalogRecord,
            close
        )
        // Without Inventory.Stock.Adjust, the adjustment link opens the creation screen for
        // /stok/duzeltme instead of the dialog.
        stockAdjustmentWarehouse != null -> {
            if (permissions.contains(
                    "Inventory.Stock.Adjust"
                )
            ) {
                StockAdjustmentDialog(
                    close,
                    stockAdjustmentWarehouse,
                    close
                )
            } else NativeManagementCreation("/stok/duzeltme", close)
        }
        // inventorySearchLink accepts only /urunler and /stok, so the else serves /stok, with the
        // two stock permissions passed as flags.
        inventorySearch != null -> if (uri.path == "/urunler") {
            NativeRecordListDestination(
                "/urunler",
                close,
                quick = inventorySearch
            )
        } else {
            StockScreen(
                close,
                permissions.contains(
                    "Inventory.Stock.ViewMovements"
                ),
                permissions.contains(
                    "Inventory.Stock.Adjust"
                ),
                inventorySearch
            )
        }
        // A missing or non-numeric page or pageSize falls back to 1 or 20. Values are not
        // range-checked here.
        dashboardProduct -> DashboardProductScreen(
            uri.getQueryParameter("q").orEmpty(),
            uri.getQueryParameter("page")?.toIntOrNull() ?: 1,
            uri.getQueryParameter("pageSize")?.toIntOrNull() ?: 20,
            close
        )
        documentShareRoute != null -> NativeDocumentShareScreen(
            documentShareRoute,
            close
        )
        media != null -> ManagementMediaScreen(media, close)
        template != null -> NativeExcelImportScreen(
            template.first,
            close,
            true,
            template.second
        )
        importDestination != null -> NativeExcelImportScreen(
            importDestination,
            close
        )
        // printDesignTarget is null for the bare list path, so the screen opens on the list;
        // otherwise it opens the chosen editor.
        printDesignLink(uri) -> PrintDesignsScreen(
            printDesignTarget(uri),
            close
        )
        // These fixed /urunler paths cannot match the product pattern, because it needs a numeric
        // segment.
        requestScopedRoot &&
            uri.path == "/urunler/toplu-barkod-uret" ->
            BatchProductLabelsScreen(true, close)
        requestScopedRoot && uri.path == "/urunler/toplu-etiket" ->
            BatchProductLabelsScreen(false, close)
        // Group 2 is etiket, duzenle or empty. The label screen starts with an empty list, and the
        // bare id opens the product without the extra true flag.
        productId != null -> when (
            productDestination?.groupValues?.get(2)
        ) {
            "etiket" -> ProductLabelScreen(productId, emptyList(), close)
            "duzenle" -> DashboardProductDestination(
                productId,
                close,
                true
            )
            else -> DashboardProductDestination(productId, close)
        }
        // Id 0 is passed for a new product.
        requestScopedRoot &&
            uri.path == "/urunler/olustur" ->
            DashboardProductDestination(
                0,
                close
            )
        requestScopedRoot &&
            vehicleRoute.matches(uri.path.orEmpty()) ->
            NativeVehiclesScreen(uri.path.orEmpty(), close)
        // The create and revise quotation links require no query. For revise, pathSegments[1] is
        // the numeric id because the path has the shape /satis-teklifleri/N/revize.
        uri.path == "/satis-teklifleri/olustur" &&
            requestScopedRoot ->
            NativeQuotationsScreen(null, emptyMap(), false, true, back = close)
        uri.path.orEmpty().matches(
            Regex(
                "/satis-teklifleri/[1-9][0-9]*/revize"
            )
        ) && requestScopedRoot ->
            NativeQuotationsScreen(
                uri.pathSegments[1].toLongOrNull(),
                emptyMap(),
                false,
                true,
                back = close
            )
        // Needs a target query whose numeric value is a key of quotationTargets. Other query names
        // are not checked.
        uri.path.orEmpty().matches(
            Regex(
                "/satis-teklifleri/[1-9][0-9]*/donustur"
            )
        ) && quotationTargets.keys.contains(
            uri.getQueryParameter("target")?.toLongOrNull()
        ) -> NativeQuotationsScreen(
            uri.pathSegments[1].toLongOrNull(),
            emptyMap(),
            false,
            initialTarget = uri.getQueryParameter("target")
                ?.toLongOrNull(),
            back = close
        )
        // quotationTarget runs twice, once in the condition and again for the id and the print
        // flag. For a list link these are null and false, and the whole query is passed on as a
        // map.
        quotationListLink(uri) || quotationTarget(uri) != null -> {
            val quotation = quotationTarget(uri)
            NativeQuotationsScreen(
                quotation?.groupValues?.get(1)?.toLongOrNull(),
                uri.queryParameterNames.associateWith {
                    uri.getQueryParameter(it).orEmpty()
                },
                quotation?.groupValues?.get(2).orEmpty().isNotEmpty(),
                back = close
            )
        }
        // Opening an order swaps the list for the record in place, without navigating.
        // selectedOrder resets whenever uri changes, and closing the record sets it back to null
        // so the list returns.
        marketOrdersFilters -> {
            val selectedOrder =
                remember(uri) { mutableStateOf<String?>(null) }
            val currentOrder = selectedOrder.value
            // Created before the if so the same holder persists while the branch switches between
            // the list and the record.
            val stateHolder = rememberSaveableStateHolder()
            if (currentOrder == null) {
                // Keep the list state while an order record is open.
                stateHolder.SaveableStateProvider("orders") {
                    MarketOrdersScreen(
                        close,
                        uri.getQueryParameter("q").orEmpty(),
                        uri.getQueryParameter("durum").orEmpty(),
                        { selectedOrder.value = it }
                    )
                }
            } else {
                NativeMarketOrderRecord(currentOrder) {
                    selectedOrder.value = null
                }
            }
        }
        marketReportFilters != null -> MobileMarketReportScreen(
            close,
            marketReportFilters
        )
        // The four filtered reports share nativeFilteredReportLink, which has already checked
        // names and values; the path picks the screen.
        filteredNativeReport &&
            uri.path == "/raporlar/stok" ->
            MobileStockReportScreen(
                close,
                uri.getQueryParameter("warehouseId")?.toLongOrNull()
            )
        filteredNativeReport &&
            uri.path == "/raporlar/karlilik" ->
            MobileProfitabilityReportScreen(
                close,
                uri.getQueryParameter("from"),
                uri.getQueryParameter("to")
            )
        filteredNativeReport &&
            uri.path == "/raporlar/urun-alis-satis" ->
            MobileProductFlowReportScreen(
                close,
                uri.getQueryParameter("search")
            )
        filteredNativeReport &&
            uri.path == "/raporlar/personel-odemeleri" ->
            MobilePersonnelPaymentsReportScreen(
                close,
                uri.getQueryParameter("from"),
                uri.getQueryParameter("to")
            )
        paymentControlLink(uri) -> PaymentControlScreen(
            uri.queryParameterNames.associateWith {
                uri.getQueryParameter(it).orEmpty()
            },
            uri.path.orEmpty().endsWith("/yazdir"),
            close
        )
        // Known sort codes map to screen names, and any other value maps to BalanceDescending.
        // With no sort, suppliers default to NameAscending and customers to BalanceDescending; for
        // example, ?sort=name-desc gives NameDescending.
        dashboardBalanceLink(uri) -> PartyBalancesScreen(
            uri.path == "/musteriler",
            close,
            uri.getQueryParameter("q").orEmpty(),
            uri.getQueryParameter("sort")?.let {
                when (it) {
                    "balance-asc" -> "BalanceAscending"
                    "name-asc" -> "NameAscending"
                    "name-desc" -> "NameDescending"
                    "code-asc" -> "CodeAscending"
                    else -> "BalanceDescending"
                }
            } ?: if (uri.path == "/tedarikciler") {
                "NameAscending"
            } else {
                "BalanceDescending"
            },
            uri.getQueryParameter("page")?.toIntOrNull() ?: 1,
            uri.getQueryParameter("pageSize")?.toIntOrNull() ?: 20
        )
        // Collections for one day, passing the shared from value as the day.
        dashboardCollectionsLink(uri) -> DashboardDocumentsScreen(
            false,
            uri.getQueryParameter("from"),
            close
        )
        filteredDocuments != null -> NativeRecordListDestination(
            uri.path.orEmpty(),
            close,
            filteredDocuments
        )
        dashboardOpenOrdersLink(uri) -> DashboardDocumentsScreen(
            true,
            null,
            close
        )
        // Profit is shown only with Sales.Invoices.ViewProfit. from and to are passed through
        // unparsed.
        salesReportLink(uri) -> MobileSalesReportScreen(
            close,
            ApiProvider.currentPermissions.contains(
                "Sales.Invoices.ViewProfit"
            ),
            uri.getQueryParameter("from"),
            uri.getQueryParameter("to")
        )
        agingReportLink(uri) -> MobileAgingReportScreen(
            close,
            uri.getQueryParameter("asOf")
        )
        // mobileDecisionId is null for the list path, so the screen opens the list. page defaults
        // to 1.
        mobileDecisionsLink(uri) -> AdministrativeDecisionsScreen(
            mobileDecisionId(uri),
            uri.getQueryParameter("page")?.toIntOrNull() ?: 1,
            close
        )
        surveyRoute != null -> SalesSurveyManagementScreen(surveyRoute, close)
        routeManagement != null -> SalesRoutesManagementScreen(routeManagement, close)
        salesPersonnelAccountLink(uri) -> SalesPersonnelAccountsScreen(
            recordId(
                uri,
                salesPersonnelAccountPattern
            ),
            close
        )
        salesCountLink(uri) -> SalesCountReviewScreen(
            recordId(uri, salesCountPattern),
            close
        )
        cashierClosingLink(uri) -> CashierClosingReviewScreen(
            recordId(
                uri,
                cashierClosingPattern
            ),
            close
        )
        // A non-numeric tenantId becomes null, and no tenant is selected.
        serverResourcesLink(uri) -> ServerResourcesScreen(
            uri.getQueryParameter("tenantId")?.toLongOrNull(),
            close
        )
        desktopDevicesLink(uri) -> DesktopDevicesScreen(close)
        userDevicesLink(uri) -> UserDevicesScreen(
            uri.queryParameterNames.associateWith {
                uri.getQueryParameter(it).orEmpty()
            },
            close
        )
        auditLink(uri) -> AuditRecordsScreen(
            recordId(uri, auditRecordPattern),
            uri.getQueryParameter("action").orEmpty(),
            uri.getQueryParameter("search").orEmpty(),
            close
        )
        // deleted is true only for the text true in any case. Any other value, or none, shows the
        // normal list.
        serviceTicketsLink(uri) -> ServiceTicketsScreen(
            close,
            permissions,
            uri.getQueryParameter("query").orEmpty(),
            uri.getQueryParameter("deleted")
                .equals("true", ignoreCase = true)
        )
        // Ignores the query. The pattern needs a numeric segment, so the create path in the next
        // branch is never read as a ticket.
        serviceTicketId != null -> ServiceTicketDetailScreen(
            serviceTicketId,
            permissions,
            close
        )
        // Missing ids become 0, and a kind that is non-numeric or outside 1 to 5 becomes 1. For
        // example, ?kind=7 gives 1 and ?kind=3 gives 3.
        serviceTicketCreateLink(uri) -> ServiceTicketCreateScreen(
            permissions,
            close,
            uri.getQueryParameter("customerId")
                ?.toLongOrNull() ?: 0L,
            uri.getQueryParameter("assetId")
                ?.toLongOrNull() ?: 0L,
            uri.getQueryParameter("kind")
                ?.toIntOrNull()
                ?.takeIf { it in 1..5 }
                ?: 1
        )
        uri.path == "/servis/degerlendirmeler" &&
            requestScopedRoot ->
            ServiceFeedbackReportScreen(close, permissions)
        warehouseRecordId != null && requestScopedRoot ->
            WarehouseInventoryScreen(warehouseRecordId, close)
        customerRecordId != null && requestScopedRoot ->
            ReportCustomerDestination(
                customerRecordId,
                close
            )
        // The print path gets a bare top bar holding only a close button, with the output panel
        // anchored at the top start of the padded content.
        servicePrintId != null -> Scaffold(topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = close) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                })
        }) { content ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(content),
                Alignment.TopStart
            ) {
                ServiceOutputPanel(
                    servicePrintId,
                    true
                )
            }
        }
        documentDetailPath != null -> NativeDocumentDestination(
            documentDetailPath,
            onBack = close
        )
        ticketCorrectionId != null -> TicketCorrectionScreen(
            ticketCorrectionId,
            close
        )
        // Without Finance.Cash.CreateRegister, the create link falls back to the cash management
        // root.
        uri.path == "/kasa-yonetimi/kasa-olustur" &&
            requestScopedRoot -> {
            if (permissions.contains(
                    "Finance.Cash.CreateRegister"
                )
            ) {
                CashRegisterDialog(close, close)
            } else NativeManagementRoot(
                "/kasa-yonetimi",
                close
            )
        }
        // Only the keys of nativeManagementCreatePermissions are consulted here; the values are
        // not checked in this branch.
        requestScopedRoot &&
            nativeManagementCreatePermissions.containsKey(uri.path) ->
            NativeManagementCreation(uri.path.orEmpty(), close)
        // When fieldVisitsAvailable rejects the permissions, an empty titled access screen is
        // shown instead.
        uri.path == "/servis/ziyaretim" && requestScopedRoot -> {
            if (fieldVisitsAvailable(permissions)) {
                ServiceFieldVisitsScreen(close, permissions)
            } else AccessDeniedManagementScreen(close)
        }
        // Opens the source list for the invoice: /satis-siparisleri for the siparisten-olustur
        // path and /satis-irsaliyeleri for the other.
        requestScopedRoot && uri.path in setOf(
            "/satis-faturalari/siparisten-olustur",
            "/satis-faturalari/irsaliyeden-olustur"
        ) -> NativeRecordListDestination(
            if (uri.path.orEmpty().endsWith("/siparisten-olustur")) {
                "/satis-siparisleri"
            } else "/satis-irsaliyeleri",
            close
        )
        requestScopedRoot &&
            nativeRecordListPaths.contains(uri.path) ->
            NativeRecordListDestination(
                uri.path.orEmpty(),
                close
            )
        // The title and the id name repeat the choice made for accountIdName: customer on
        // /musteri-cari, supplier otherwise.
        isAccountStatement -> AccountStatementScreen(
            if (uri.path == "/musteri-cari") "Müşteri Cari" else "Tedarikçi Cari",
            uri.path == "/musteri-cari",
            close,
            uri.getQueryParameter(
                if (uri.path == "/musteri-cari") "customerId" else "supplierId"
            )?.toLongOrNull(),
            uri.getQueryParameter("dateFrom"),
            uri.getQueryParameter("dateTo")
        )
        requestScopedRoot &&
            nativeManagementRoots.contains(uri.path) ->
            NativeManagementRoot(uri.path.orEmpty(), close)
        // results equal to true in any case passes false as the last flag, and any other value or
        // none passes true.
        uri.path == "/sayfa-kodu" &&
            uri.queryParameterNames.all {
                it in setOf("code", "results")
            } ->
            NativeModulesScreen(
                close,
                uri.getQueryParameter("code").orEmpty(),
                true,
                !uri.getQueryParameter("results")
                    .equals("true", ignoreCase = true)
            )
        // A customer's or supplier's record sends its id (and a collection the debt) in the query.
        nativeDocumentCreatePaths().contains(uri.path) ->
            NativeDocumentCreation(
                uri.path.orEmpty(),
                close,
                uri.getQueryParameter("customerId")?.toLongOrNull(),
                uri.getQueryParameter("supplierId")?.toLongOrNull(),
                uri.getQueryParameter("amount")
            )
        uri.path == "/musteriler/olustur" &&
            requestScopedRoot ->
            CustomerForm(null, close) { close() }
        uri.path == "/tedarikciler/olustur" &&
            requestScopedRoot ->
            SupplierForm(null, close) { close() }
        uri.path == "/depolar/olustur" && requestScopedRoot ->
            WarehouseFormScreen(null, permissions, close, close)
        uri.path == "/olcu-birimleri/olustur" &&
            requestScopedRoot ->
            UnitFormScreen(null, close, close)
        // Compares the raw path argument, not the parsed Uri, so a query appended to
        // /mobil/moduller does not match.
        path == "/mobil/moduller" -> NativeModulesScreen(close)
        ManagementNavigation.geliverSettings(base, url) ->
            MarketSettingsScreen(true, close)
        ManagementNavigation.marketSettings(base, url) ->
            MarketSettingsScreen(false, close)
        adminRoute != null -> MobileAdminScreen(adminRoute, close)
        helpRoute != null -> HelpCenterScreen(close, helpRoute)
        serviceCalendarRoute != null -> ServiceCalendarScreen(
            close,
            serviceCalendarRoute
        )
        ManagementNavigation.financeSms(base, url) ->
            FinanceSmsScreen(close)
        ManagementNavigation.smsIntegration(base, url) ->
            SmsIntegrationScreen(close)
        smsSegment != null -> ServiceSmsScreen(smsSegment, close)
        serviceAssetRoute != null -> ServiceAssetsScreen(
            close,
            serviceAssetRoute
        )
        ManagementNavigation.serviceSettings(base, url) ->
            ServiceSettingsScreen(close)
        ManagementNavigation.branchLocations(base, url) ->
            BranchLocationsDestination(close)
        // The second argument is true when the route's sales flag is set or the user holds
        // Service.Location.ViewBranch.
        fieldActivityRoute != null -> FieldActivityReportScreen(
            fieldActivityRoute,
            fieldActivityRoute.sales ||
                ApiProvider.currentPermissions
                    .contains("Service.Location.ViewBranch"),
            close
        )
        customerWebOrderId != null -> CustomerWebOrderScreen(
            customerWebOrderId,
            close
        )
        accountDeletionRoute != null -> AccountDeletionScreen(
            close,
            accountDeletionRoute
        )
        loyaltyRoute != null -> LoyaltyProgramsScreen(
            close,
            loyaltyRoute
        )
        contractRoute != null -> SalesContractsScreen(
            close,
            contractRoute
        )
        campaignRoute != null -> CampaignsScreen(
            close,
            campaignRoute.id
        )
        serviceRequestsRoute != null -> ServiceRequestsScreen(
            ApiProvider.currentPermissions,
            close,
            serviceRequestsRoute.requestId
        )
        else -> {
            // Lets system back close this fallback, which shows only a top bar with the caller's
            // title.
            BackHandler(onBack = close)
            Scaffold(
                topBar = { PremiumTopBar(title, close) }
            ) { }
        }
    }
}

/**
 * Each report path has its own allowed names. Every name must be allowed and appear once,
 * warehouseId must be a positive Long, and from and to must be ISO dates. An empty query passes;
 * for example, /raporlar/stok?warehouseId=0 returns false.
 */
private fun nativeFilteredReportLink(uri: Uri): Boolean {
    // The else returns false from the whole function, so unknown paths never reach the query
    // check.
    val allowed = when (uri.path) {
        "/raporlar/urun-alis-satis" -> setOf("search")
        "/raporlar/karlilik" -> setOf("from", "to")
        "/raporlar/stok" -> setOf("warehouseId")
        "/raporlar/personel-odemeleri" -> setOf("from", "to")
        else -> return false
    }
    return uri.queryParameterNames.all {
        // singleOrNull is null for a repeated name, which fails the whole link.
        val value = uri.getQueryParameters(it).singleOrNull()
        value != null && it in allowed &&
            when (it) {
                "warehouseId" ->
                    value.toLongOrNull()?.let { id -> id > 0 } == true
                "from", "to" ->
                    runCatching { LocalDate.parse(value) }.isSuccess
                else -> true
            }
    }
}

/**
 * Any query disqualifies the link. Otherwise ManagementMedia.match decides from the encoded path.
 */
private fun managementMedia(uri: Uri): ManagementMedia? =
    if (uri.queryParameterNames.isEmpty())
        ManagementMedia.match(uri.encodedPath.orEmpty())
    else null

/**
 * Names are matched case-insensitively and stored under their canonical spelling. Each must appear
 * once, empty values are skipped, and from and to must parse as dates; the fragment may add a
 * section entry.
 */
private fun marketReportFilters(uri: Uri): Map<String, String>? {
    if (uri.path != "/raporlar/market") return null
    val allowed = setOf(
        "from", "to", "PageSize", "ViewedPage",
        "SoldPage", "DaysPage", "LocationsPage",
        "ActivityPage", "ActivityType", "Location",
        "Product", "Hour"
    )
    val values = linkedMapOf<String, String>()
    for (name in uri.queryParameterNames) {
        // For example, ?pagesize=10 is stored as PageSize=10, while an unknown name rejects the
        // whole link.
        val key = allowed.firstOrNull { it.equals(name, true) }
            ?: return null
        // Two names that differ only in case map to one key and reject the link, unless the first
        // had an empty value and so was never stored.
        if (values.containsKey(key)) return null
        val value = uri.getQueryParameters(name).singleOrNull()
            ?: return null
        if (value.isNotEmpty()) {
            if (key in setOf("from", "to") &&
                runCatching { LocalDate.parse(value) }.isFailure
            ) return null
            values[key] = value
        }
    }
    // A fragment that names one of the paged sections is kept under section, and other fragments
    // are ignored. Section can be set without any filter.
    uri.fragment?.takeIf {
        it in setOf(
            "ViewedPage", "SoldPage", "DaysPage",
            "LocationsPage", "ActivityPage"
        )
    }?.let { values["section"] = it }
    // The bare report path returns an empty map, not null, so it still opens the native report.
    return values
}

/**
 * Requires at least one of q and durum, each once, so the bare order list is not caught here.
 */
private fun marketOrdersFilterLink(uri: Uri): Boolean = uri.path ==
    "/b2c-siparisleri" && uri.queryParameterNames.isNotEmpty() &&
    uri.queryParameterNames.all {
        it in setOf("q", "durum") &&
            uri.getQueryParameters(it).size == 1
    }

/**
 * Compares encodedPath. An empty query also matches.
 */
private fun dashboardProductLink(uri: Uri): Boolean = uri.encodedPath ==
    "/dashboard/urunler" && uri.queryParameterNames.all {
    it in setOf("q", "page", "pageSize") &&
        uri.getQueryParameters(it).size == 1
}

/**
 * Returns null when the path has no entry, the query is empty, any name is outside the path's set,
 * or a value fails its check.
 */
private fun filteredDocumentList(uri: Uri): Map<String, String>? {
    val allowed = when (uri.encodedPath.orEmpty()) {
        "/satis-faturalari" -> setOf(
            "q",
            "period",
            "from",
            "to",
            "page",
            "pageSize"
        )
        "/alis-faturalari" -> setOf("q", "page", "pageSize")
        "/tahsilatlar" -> setOf("from", "to")
        "/satis-irsaliyeleri" -> setOf(
            "q",
            "period",
            "from",
            "to",
            "page",
            "pageSize"
        )
        "/satis-iadeleri" -> setOf(
            "q",
            "period",
            "from",
            "to",
            "page",
            "pageSize"
        )
        "/satis-siparisleri" -> setOf(
            "q",
            "period",
            "from",
            "to",
            "page",
            "pageSize",
            "openOnly"
        )
        "/alis-iadeleri" -> setOf("q", "page", "pageSize")
        else -> return null
    }
    // An empty query is rejected, so the bare list paths reach later branches.
    if (uri.queryParameterNames.isEmpty() ||
        !allowed.containsAll(uri.queryParameterNames)
    ) return null
    val values = linkedMapOf<String, String>()
    for (name in uri.queryParameterNames) {
        // A repeated name rejects the link.
        val value = uri.getQueryParameters(name)
            .singleOrNull() ?: return null
        // Blank values are dropped, so ?q= adds nothing. If every value is blank, the result is an
        // empty map, which is still non-null.
        if (value.isBlank()) continue
        if (name == "from" || name == "to") {
            // Parsing and formatting back must reproduce the exact text, so any date whose
            // canonical form differs is rejected.
            val date = runCatching { LocalDate.parse(value).toString() }
                .getOrNull()
            if (date != value) return null
        }
        // openOnly must be true or false in any case; any other value rejects the link.
        if (
            name == "openOnly" &&
                value.lowercase() !in setOf("true", "false")
        ) return null
        values[name] = value
    }
    return values
}

/**
 * Matches /urunler or /stok with at least one of q, page and pageSize, each once. A missing or
 * non-numeric page or pageSize defaults to 1 or 20.
 */
private fun inventorySearchLink(uri: Uri): InventorySearch? {
    if (uri.encodedPath !in setOf("/urunler", "/stok") ||
        uri.queryParameterNames.isEmpty() ||
        !uri.queryParameterNames.all {
            it in setOf(
                "q",
                "page",
                "pageSize"
            ) &&
                uri.getQueryParameters(it).size == 1
        }
    ) return null
    return InventorySearch(
        uri.getQueryParameter("q").orEmpty(),
        uri.getQueryParameter("page")?.toIntOrNull() ?: 1,
        uri.getQueryParameter("pageSize")?.toIntOrNull() ?: 20
    )
}

/**
 * Needs exactly warehouseId, given once, with a positive Long value. For example, warehouseId=-2
 * or a repeated name gives null.
 */
private fun stockAdjustmentWarehouse(uri: Uri): Long? =
    if (
        uri.encodedPath != "/stok/duzeltme" ||
        uri.queryParameterNames != setOf("warehouseId")
    ) null else uri.getQueryParameters("warehouseId")
        .singleOrNull()
        ?.toLongOrNull()
        ?.takeIf { it > 0 }

/**
 * Maps survey paths to a mode and ids: the filtered list, the new form, the customer template, a
 * survey's form, export, the response list, or one response.
 */
private fun surveyManagementRoute(uri: Uri): SurveyManagementRoute? {
    val path = uri.encodedPath.orEmpty()
    if (path == "/satis-saha/anketler") {
        // Each list filter must appear once. active is lowercased before strict parsing, so TRUE
        // gives true and yes gives null; a non-numeric routeId becomes null.
        if (!uri.queryParameterNames.all {
                it in setOf("search", "active", "routeId") &&
                    uri.getQueryParameters(it).size == 1
            }
        ) return null
        return SurveyManagementRoute(
            search = uri.getQueryParameter("search").orEmpty(),
            active = uri.getQueryParameter("active")
                ?.lowercase()
                ?.toBooleanStrictOrNull(),
            routeId = uri.getQueryParameter("routeId")?.toLongOrNull()
        )
    }
    // Every survey path below must carry no query.
    if (uri.queryParameterNames.isNotEmpty()) return null
    if (path == "/satis-saha/anketler/yeni") {
        return SurveyManagementRoute("form")
    }
    if (path == "/satis-saha/anketler/musteri-sablonu") {
        return SurveyManagementRoute("template")
    }
    // Group 2 is the export file or yanitlar, and group 3 is an answer id, which the regex allows
    // after either one.
    val match = Regex(
        "^/satis-saha/anketler/" +
            "([1-9][0-9]*)(?:/(sonuclar[.]xlsx|yanitlar)" +
            "(?:/([1-9][0-9]*))?)?$"
    ).matchEntire(path) ?: return null
    val surveyId = match.groupValues[1].toLongOrNull() ?: return null
    val action = match.groupValues[2]
    val answerRaw = match.groupValues[3]
    val answerId = answerRaw.toLongOrNull()
    // An answer id after the export segment, or one that overflows Long, rejects the link. For
    // example, /satis-saha/anketler/3/yanitlar/9 gives response for survey 3 and answer 9, while
    // /satis-saha/anketler/3/sonuclar.xlsx/9 gives null.
    if (answerRaw.isNotEmpty() &&
        (action != "yanitlar" || answerId == null)
    ) return null
    // The bare survey id opens the form mode, the same mode name the new-survey path uses.
    val mode = when (action) {
        "sonuclar.xlsx" -> "export"
        "yanitlar" -> if (answerId == null) "responses" else "response"
        else -> "form"
    }
    return SurveyManagementRoute(
        mode,
        surveyId,
        answerId
    )
}
