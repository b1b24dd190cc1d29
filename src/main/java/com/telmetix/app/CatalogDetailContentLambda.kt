/*
 * Builds the lazy-list content of a catalog detail screen from state holders owned by the caller.
 * Each invocation reads the current loading, error and data values and emits items to match.
 * Loading and error notices come first and do not depend on the record, so either can show above
 * existing data. Once a record is present, product details get quick actions, inventory, barcode,
 * summary cards, social images and stock history; any other kind gets a price-list image, a
 * version editor and per-version item rows. Clicks only flip caller-owned flags or call passed
 * callbacks.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiMobileDesignCard
import com.telmetix.design.KobiMobileDetailHeader
import com.telmetix.design.KobiMobileStatusNotice
import com.telmetix.design.KobiMobileStatusTone
import kotlinx.coroutines.CoroutineScope

/**
 * As a Function1 over LazyListScope, an instance can be passed wherever list content is expected,
 * and it is rebuilt from state on every call.
 */
internal class CatalogDetailContentLambda(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val kind: CatalogKind,
    private val canEdit: Boolean,
    private val canViewCost: Boolean,
    private val canViewHistory: Boolean,
    private val matrixOpen: MutableState<Boolean>,
    private val labels: MutableState<Boolean>,
    private val createProduct: () -> Unit,
    private val id: Long,
    private val barcodeRevision: MutableIntState,
    private val barcodeScope: CoroutineScope,
    private val barcodeBusy: MutableState<Boolean>,
    private val barcodeStatus: MutableState<String?>,
    private val barcodeIdentity: MobileSessionScope?,
    private val barcodeOrigin: String,
    private val socialOptions: MutableState<JsonObject?>,
    private val socialOpen: MutableState<Boolean>,
    private val historyError: MutableState<String?>,
    private val invoiceRows: MutableState<List<JsonObject>>,
    private val openInvoice: (String, Boolean) -> Unit,
    private val embeddedInvoice: MutableState<Pair<String, Boolean>?>,
) : Function1<LazyListScope, Unit> {
    /**
     * Item order follows emission order below, so moving a block moves it on screen.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        with(LazyColumn) {
            // A reload with stale data still present shows this notice above the old content
            // instead of replacing it.
            if (loading.value) {
                item { LoadingNotice() }
            }
            error.value?.let { message ->
                item { ErrorNotice(message) }
            }
            // With no record, only the notices above are shown.
            data.value?.let { root ->
                if (
                    kind == CatalogKind.PriceList &&
                    ApiProvider.currentPermissions.contains("Sales.PriceLists.ChangePrice")
                ) {
                    // The matrix card needs both the price-list kind and the change-price
                    // permission in the current permission set. Opening it only sets matrixOpen;
                    // the caller decides what to show.
                    item {
                        PriceListMatrixActionCard(
                            message = catalogDt(R.string.price_matrix_open_surface),
                            actionLabel = catalogDt(R.string.price_matrix_open_button),
                            onOpen = { matrixOpen.value = true },
                        )
                    }
                }
                item {
                    KobiMobileDesignCard(modifier = Modifier.fillMaxWidth()) {
                        val media = root.obj("media")
                        // True when the record has no media object or its primarySrc is blank.
                        val primary = media == null || media.text("primarySrc").isBlank()
                        // The title falls back through name, then title, then sku, then the
                        // default string, each passed as the default of the previous lookup. For
                        // example, a record with only sku "A-1" shows "A-1".
                        KobiMobileDetailHeader(
                            detailHeroMediaModel(root),
                            primary,
                            root.text("name", root.text("title", root.text("sku", catalogDt(R.string.detail_default_title)))),
                            detailHeaderSubtitle(root),
                            detailHeaderStatus(root),
                            detailHeaderDetail(root),
                        )
                    }
                }
                if (kind == CatalogKind.Product) {
                    item {
                        ProductQuickActionsCard(
                            onLabelsClick = { labels.value = true },
                            onCreateClick = createProduct,
                        )
                    }
                    item {
                        // The inventory card and the barcode action card receive the same
                        // barcodeRevision state holder.
                        ProductInventoryCard(id, barcodeRevision)
                    }
                    // Automatic barcode generation is only offered to editors of products without a barcode.
                    if (canEdit && root.text("barcode").isBlank()) {
                        item {
                            ProductBarcodeActionCard(
                                barcodeScope,
                                barcodeBusy,
                                barcodeStatus,
                                id,
                                barcodeIdentity,
                                barcodeOrigin,
                                barcodeRevision,
                            )
                        }
                    }
                    // This notice is emitted separately from the action card, so a message still
                    // shows after a barcode is set and the card is gone.
                    barcodeStatus.value?.let { message ->
                        item { KobiMobileStatusNotice(message, KobiMobileStatusTone.Info) }
                    }
                    item {
                        ProductDetailSectionTitle()
                    }
                    item {
                        ProductDetailHighlightsCard(root)
                    }
                    item {
                        ProductDetailFactsCard(root)
                    }
                    item {
                        ProductDetailPricingCard(root)
                    }
                    item {
                        ProductAuditSummaryCard(root)
                    }
                    item {
                        ProductBatchSummaryCard(root)
                    }
                    // Cost figures appear only when canViewCost is true; the other summary cards
                    // have no permission check here.
                    if (canViewCost) {
                        item {
                            ProductCostSummaryCard(root)
                        }
                    }
                    item {
                        ProductPathSummaryCard(root)
                    }
                    item {
                        ProductPlatformSummaryCard(root)
                    }
                    socialOptions.value?.let { options ->
                        if (options.get("featureEnabled").asBoolean || options.get("imageTotal").asInt > 0) {
                            item {
                                SocialImagesDetailLauncherCard(
                                    options = socialOptions.value,
                                    onOpen = { socialOpen.value = true },
                                )
                            }
                        }
                    }
                    if (canViewHistory) {
                        item {
                            ProductStockHistorySectionTitle()
                        }
                    }
                    val historyVisible = canViewHistory
                    if (historyVisible) {
                        // History errors are shown only to users who may view history.
                        historyError.value?.let { message ->
                            item {
                                ProductStockHistoryNotice(message, KobiMobileStatusTone.Error)
                            }
                        }
                    }
                    // When history is hidden, an empty list makes the items call below add
                    // nothing.
                    val movements = if (historyVisible) invoiceRows.value else emptyList()
                    // Row keys come from catalogItemKey and must be unique within the list,
                    // because LazyColumn rejects duplicate keys.
                    items(movements, key = ::catalogItemKey) { movement ->
                        ProductStockHistoryRow(movement, openInvoice, embeddedInvoice)
                    }
                } else {
                    // This branch handles every kind other than Product. The versions array is
                    // read once and shared by the editor card and the rows.
                    val versions = root.array("versions")
                    item {
                        PriceListImageCard(root)
                    }
                    item {
                        VersionEditorCard(versions)
                    }
                    // Each version emits its header, then its own item rows, so rows always follow
                    // the header of their version.
                    versions.forEachIndexed { index, version ->
                        item {
                            VersionHeaderCard(index, version)
                        }
                        // Keys are built from both the version and the item, so the same item can
                        // appear under more than one version.
                        items(
                            version.array("items"),
                            key = { versionItem -> catalogVersionItemKey(version, versionItem) },
                        ) { versionItem ->
                            PriceListVersionItemRow(versionItem, root)
                        }
                    }
                }
            }
        }
    }
}
