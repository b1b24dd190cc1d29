/*
 * Declares the app's HTTP surface as a Retrofit service. Each suspend method describes one
 * request: its verb, its path, its query, header and body parameters, and how the reply is
 * decoded. Replies are decoded into named models, Gson JsonObject or JsonElement trees, raw
 * ResponseBody streams for files, or Unit when only the status matters. Writes mostly follow one
 * of two patterns: a caller-supplied Idempotency-Key header with a map body, or a
 * RequestVerificationToken header with a JsonObject body. The only shared state is
 * ApiProvider.locationArea, which the location methods read as a default argument on each call.
 */
package com.telmetix.app.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.app.AccountDeletionInfo
import com.telmetix.app.ApproveRequest
import com.telmetix.app.AccountDeletionMessage
import com.telmetix.app.CustomerWebOrderChange
import com.telmetix.app.CustomerWebOrderInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit builds the implementation of this interface at run time, so every method must keep
 * Retrofit's annotation rules or creating the service fails. Paths without a leading slash resolve
 * against the base URL's path. For suspend methods that return a body or Unit, a non-2xx status
 * throws retrofit2.HttpException instead of returning. Only completionPhotoFile, which is wrapped
 * in Response, hands error statuses back to its caller.
 */
interface KobiSalesApi {
    /**
     * The login reply comes back as an untyped JsonObject, so each caller pulls out the fields it
     * needs and must handle a missing key itself.
     */
    @POST("api/v1/auth/login") suspend fun login(@Body request: LoginRequest): JsonObject
    @GET("api/v1/auth/session") suspend fun session(): SessionEnvelope
    /**
     * Returns Unit, so the response body is discarded and success means only that the status was
     * 2xx. Any other status throws before the caller resumes.
     */
    @POST("api/v1/account/password") suspend fun changeOwnPassword(@Header("RequestVerificationToken") token: String, @Body body: ChangeOwnPassword)
    @GET("api/v1/account/deletion") suspend fun accountDeletionInfo(): AccountDeletionInfo
    /**
     * requestAccountDeletion and confirmAccountDeletion send the same header and body shape and
     * decode the same AccountDeletionMessage type. One reply handler can therefore serve both
     * calls.
     */
    @POST("api/v1/account/deletion/request") suspend fun requestAccountDeletion(
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): AccountDeletionMessage
    @POST("api/v1/account/deletion/confirm") suspend fun confirmAccountDeletion(
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): AccountDeletionMessage
    @GET suspend fun socialPostsData(@Url path: String): JsonObject
    /**
     * The body is a raw OkHttp RequestBody, so Retrofit sends it as it is, without running Gson.
     * Its Content-Type is whatever the caller built into the RequestBody.
     */
    @POST suspend fun writeSocialPosts(@Url path: String, @Header("RequestVerificationToken") token: String, @Body body: RequestBody): JsonObject
    @POST("api/v1/auth/forgot-password") suspend fun requestPasswordReset(@Body request: Map<String, String?>): JsonObject
    @POST("api/v1/auth/logout") suspend fun logout()
    /**
     * A null query leaves the query parameter out of the URL entirely. An empty string is still
     * sent, as "query=".
     */
    @GET("api/v1/navigation/modules") suspend fun nativeModules(@Query("query") query: String?): List<NativeModule>
    @GET("api/v1/help/catalog") suspend fun helpCatalog(): HelpCatalog
    /**
     * Path values are percent-encoded before substitution. A slash inside a slug therefore becomes
     * %2F and stays inside one segment rather than adding a level to the path.
     */
    @GET("api/v1/help/{platform}/{slug}") suspend fun helpArticle(@Path("platform") platform: String, @Path("slug") slug: String): HelpArticle
    @Streaming @GET suspend fun nativeHelpImage(@Url path: String): ResponseBody
    @GET("api/v1/system/info") suspend fun systemInfo(): SystemInfo
    /**
     * This path lies outside the api/v1 prefix, but it still resolves against the same base URL as
     * every other relative path here.
     */
    @GET("data/turkey-provinces-districts.json") suspend fun locationCatalog(): LocationCatalog
    /**
     * Both parameters are non-null and always sent. This interface does not check the date text;
     * it is placed in the query exactly as the caller formatted it.
     */
    @GET("api/v1/exchange-rates/current") suspend fun exchangeRate(
        @Query("currencyCode") currencyCode: String,
        @Query("date") date: String
    ): ExchangeRateQuote
    /**
     * A Kotlin default argument is filled in at the call site, so dashboard() sends
     * "period=Month". Passing any other string replaces that value.
     */
    @GET("api/v1/business/dashboard") suspend fun dashboard(@Query("period") period: String = "Month"): DashboardEnvelope
    /**
     * from, to and query are left out of the URL when they are null. page and pageSize are
     * non-null Ints and always appear; for example page 2 with size 25 gives "page=2&pageSize=25".
     */
    @GET("api/v1/business/sales-orders/open") suspend fun dashboardOpenOrders(
        @Query("from") from: String?,
        @Query("to") to: String?,
        @Query("query") query: String?,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): JsonObject
    /**
     * q is non-null, so an empty search still goes out as "q=" rather than being dropped.
     */
    @GET("api/v1/business/dashboard/products") suspend fun dashboardProducts(
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): JsonObject
    @GET("api/v1/business/reports/profitability") suspend fun profitabilityReport(
        @Query("from") from: String,
        @Query("to") to: String
    ): JsonObject
    /**
     * asOf is required, so a single report date is always sent.
     */
    @GET("api/v1/business/reports/aging") suspend fun agingReport(@Query("asOf") asOf: String): JsonObject
    /**
     * partyType and partyId together pick whose vouchers are listed, and both are always sent.
     * page goes through its Int's toString, so page 1 gives "page=1".
     */
    @GET("api/v1/business/account-vouchers") suspend fun accountVouchers(@Query("partyType") partyType: Int, @Query("partyId") partyId: Long, @Query("page") page: Int): JsonObject
    @GET("api/v1/business/account-voucher-options") suspend fun accountVoucherOptions(@Query("partyType") partyType: Int, @Query("partyId") partyId: Long): JsonObject
    @POST("api/v1/commands/account-vouchers") suspend fun createAccountVoucher(
        @Header("Idempotency-Key") key: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * Unlike most ids in this interface, this one is a String. It is still percent-encoded into
     * the path segment.
     */
    @POST("api/v1/commands/account-vouchers/{id}/revise") suspend fun reviseAccountVoucher(
        @Path("id") id: String,
        @Header("Idempotency-Key") key: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * When editingId is null, the parameter is left out, which asks for options without naming a
     * payment being edited. A value sends "editingId=" followed by the number.
     */
    @GET("api/v1/business/payment-options") suspend fun paymentOptions(@Query("editingId") editingId: Long? = null): JsonObject
    /**
     * Calling payments() with no argument sends no date filter. A date string adds "date=" with
     * that exact text.
     */
    @GET("api/v1/business/payments") suspend fun payments(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/payments/{id}") suspend fun payment(@Path("id") id: Long): JsonObject
    /**
     * createPayment, updatePayment and reversePayment each take their own key argument. An update
     * is a PUT on the id, while a reversal is a POST to a sub-path with its own body.
     */
    @POST("api/v1/commands/payments") suspend fun createPayment(
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    @PUT("api/v1/commands/payments/{id}") suspend fun updatePayment(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    @POST("api/v1/commands/payments/{id}/reverse") suspend fun reversePayment(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * All three filters default to null and are left out unless given. compact=true is sent as the
     * text "true".
     */
    @GET("api/v1/business/collection-options") suspend fun collectionOptions(
        @Query("compact") compact: Boolean? = null,
        @Query("q") search: String? = null,
        @Query("customerId") customerId: Long? = null
    ): JsonObject
    @GET("api/v1/business/collections") suspend fun collections(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/collections/{id}") suspend fun collection(@Path("id") id: Long): JsonObject
    /**
     * The share-link endpoint sits outside the api/v1 prefix, but it takes the same Long
     * collection id as collection(id).
     */
    @GET("tahsilatlar/{id}/whatsapp-link") suspend fun collectionShareLink(@Path("id") id: Long): JsonObject
    @POST("api/v1/commands/collections") suspend fun createCollection(
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    @PUT("api/v1/commands/collections/{id}") suspend fun updateCollection(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    @POST("api/v1/commands/collections/{id}/cancel") suspend fun cancelCollection(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * Each of registerId, from and to is optional. Leaving all three null requests the dashboard
     * without any filter.
     */
    @GET("api/v1/business/cash-dashboard") suspend fun cashDashboard(
        @Query("registerId") registerId: Long? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null
    ): JsonObject
    /**
     * The edit, delete and entry reads that follow are all GETs, so they only fetch data for the
     * id. The changes themselves go through the command POST and PUT methods further down.
     */
    @GET("api/v1/business/cash-registers/{id}") suspend fun cashRegister(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/cash-registers/{id}/edit") suspend fun cashRegisterEdit(@Path("id") id: Long): JsonObject
    /**
     * Despite the path, this is a GET and changes nothing. The removal is deleteCashRegister,
     * which needs an Idempotency-Key.
     */
    @GET("api/v1/business/cash-registers/{id}/delete") suspend fun cashRegisterDelete(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/cash-registers/{id}/entry") suspend fun cashRegisterEntry(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/cash-closings/{id}") suspend fun cashClosing(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/cashier-closings/{id}") suspend fun cashierClosingReview(@Path("id") id: Long): JsonObject
    /**
     * page is always sent. There is no page-size parameter, so the number of rows per page is set
     * on the server side.
     */
    @GET("api/v1/business/cashier-closings") suspend fun cashierClosingReviews(@Query("page") page: Int): JsonObject
    /**
     * This posts to the same path that cashierClosingReview reads with GET. The write carries a
     * RequestVerificationToken header and a JsonObject body.
     */
    @POST("api/v1/business/cashier-closings/{id}") suspend fun saveCashierClosingReview(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): JsonObject
    /**
     * createCashRegister is a POST with no id. updateCashRegister below is a PUT on the id, and
     * both take a fresh Idempotency-Key on each call.
     */
    @POST("api/v1/commands/cash-registers") suspend fun createCashRegister(
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    @PUT("api/v1/commands/cash-registers/{id}") suspend fun updateCashRegister(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * The delete is a POST to a /delete sub-path with a map body, not an HTTP DELETE. This lets it
     * carry both the Idempotency-Key header and a request body.
     */
    @POST("api/v1/commands/cash-registers/{id}/delete") suspend fun deleteCashRegister(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * Entries are posted under the register's id, so the register comes from the path and the map
     * body carries only the entry itself.
     */
    @POST("api/v1/commands/cash-registers/{id}/entries") suspend fun recordCashEntry(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * A transfer has no id in its path. Anything that says which registers are involved travels in
     * the map body.
     */
    @POST("api/v1/commands/cash-transfers") suspend fun createCashTransfer(
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * Reversal is addressed by transaction id, not by register id, so callers need the id of the
     * single transaction.
     */
    @POST("api/v1/commands/cash-transactions/{id}/reverse") suspend fun reverseCashTransaction(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * Closing the day posts only a key and a map body; nothing in the URL says which register or
     * day is meant.
     */
    @POST("api/v1/commands/cash-closings") suspend fun closeCashDay(
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject

    /**
     * The cashier methods from here on decode into named models rather than JsonObject. A field
     * that is missing or has the wrong type in a reply fails or defaults inside the model
     * converter, not in caller code.
     */
    @GET("api/v1/cashier/options") suspend fun cashierOptions(): CashierOptions
    @GET("api/v1/cashier/offline-data") suspend fun cashierOfflineData(): CashierOfflineData
    /**
     * The request model is posted and a delta model comes back. How the delta is merged with the
     * prices already held offline is left to the caller.
     */
    @POST("api/v1/cashier/offline-prices") suspend fun cashierOfflinePrices(@Body request: CashierPricesRequest): CashierPricesDelta
    /**
     * The barcode is sent as given, after query encoding. A plural CashierProducts model comes
     * back even for a single code.
     */
    @GET("api/v1/cashier/products/by-barcode") suspend fun cashierProducts(@Query("barcode") barcode: String): CashierProducts
    @GET("api/v1/cashier/products/search") suspend fun searchCashierProducts(@Query("search") search: String): CashierProducts
    /**
     * offset defaults to 0, so a first call always sends "offset=0". Later pages pass the running
     * count.
     */
    @GET("api/v1/cashier/customers") suspend fun cashierCustomers(@Query("search") search: String, @Query("offset") offset: Int = 0): CashierCustomers
    /**
     * Creating a customer from the till takes an Idempotency-Key and returns a CashierOption, the
     * same kind of entry the option lists use.
     */
    @POST("api/v1/cashier/customers") suspend fun createCashierCustomer(
        @Header("Idempotency-Key") key: String,
        @Body request: CashierCustomerRequest
    ): CashierOption
    /**
     * A quote posts the basket without an Idempotency-Key. The reservation and sale calls below
     * post the same CashierBasket type but do carry one.
     */
    @POST("api/v1/cashier/quote") suspend fun cashierQuote(@Body basket: CashierBasket): CashierQuote
    /**
     * reserveCashierSale and cashierSale each take their own key argument. The basket is
     * serialized by the converter in the same way for quote, reserve and sale.
     */
    @POST("api/v1/cashier/commercial-reservations") suspend fun reserveCashierSale(
        @Header("Idempotency-Key") key: String,
        @Body basket: CashierBasket
    ): CashierCommercialHold
    /**
     * The reservation id here is a String, unlike the Long sale ids. As a DELETE returning Unit,
     * success is just a 2xx status.
     */
    @DELETE("api/v1/cashier/commercial-reservations/{id}") suspend fun releaseCashierSale(@Path("id") id: String)
    @POST("api/v1/cashier/sales") suspend fun cashierSale(
        @Header("Idempotency-Key") key: String,
        @Body basket: CashierBasket
    ): CashierResult
    /**
     * The lookup is by an operation id string. It decodes the same CashierResult as cashierSale,
     * so a looked-up outcome can be handled like a direct reply.
     */
    @GET("api/v1/cashier/sales/operations/{operationId}") suspend fun cashierOutcome(@Path("operationId") operationId: String): CashierResult
    /**
     * When beforeId is null the parameter is left out. Otherwise only that id goes to the server,
     * so paging depends on the caller passing back an id it has already seen.
     */
    @GET("api/v1/cashier/sales") suspend fun cashierHistory(@Query("beforeId") beforeId: Long?): CashierHistoryPage
    @GET("api/v1/cashier/sales/{id}/receipt") suspend fun cashierReceipt(@Path("id") id: Long): CashierReceipt
    /**
     * Cancel posts a typed request and returns an untyped JsonObject, unlike correction below,
     * which returns a named result model.
     */
    @POST("api/v1/cashier/sales/{id}/cancel") suspend fun cashierCancelSale(@Path("id") id: Long, @Body request: CashierCancelRequest): JsonObject
    @POST("api/v1/cashier/sales/{id}/correction") suspend fun cashierCorrectSale(
        @Path("id") id: Long,
        @Body request: CashierCorrectionRequest
    ): CashierCorrectionResult
    @GET("api/v1/cashier/sales/{id}/return-options") suspend fun cashierReturnOptions(@Path("id") id: Long): CashierReturnOptions
    /**
     * A return draft is created under the sale id with an Idempotency-Key. The later post and
     * cash-refund calls address the draft with both the sale id and the return id.
     */
    @POST("api/v1/cashier/sales/{id}/return-drafts") suspend fun cashierReturnDraft(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body draft: CashierReturnDraft
    ): CashierReturnResult
    /**
     * Both path ids are required. The body is a string map, and String is a final type, so no
     * wildcard annotation is needed here.
     */
    @POST("api/v1/cashier/sales/{id}/returns/{returnId}/post") suspend fun cashierPostReturn(
        @Path("id") id: Long,
        @Path("returnId") returnId: Long,
        @Body request: Map<String, String?>
    ): CashierReturnResult
    @POST("api/v1/cashier/sales/{id}/returns/{returnId}/cash-refund") suspend fun cashierRefundReturn(
        @Path("id") id: Long,
        @Path("returnId") returnId: Long,
        @Body request: CashierRefundRequest
    ): JsonObject
    /**
     * The preview GET and the submit POST share one path and differ only in verb and body.
     */
    @GET("api/v1/cashier/day-closing") suspend fun cashierClosing(): CashierClosingPreview
    @POST("api/v1/cashier/day-closing") suspend fun cashierSubmitClosing(@Body body: CashierClosingCommand): CashierClosingResult

    /**
     * Each map key becomes a query parameter name and each value its text, so the caller picks the
     * filter names.
     */
    @GET("api/v1/business/reports/payment-control") suspend fun paymentControl(@QueryMap filters: Map<String, String?>): JsonObject
    /**
     * Unlike paymentControl, the print variant takes only a required from/to pair.
     */
    @GET("api/v1/business/reports/payment-control/print") suspend fun paymentControlPrint(
        @Query("from") from: String,
        @Query("to") to: String
    ): JsonObject
    @GET("api/v1/business/reports/personnel-payments") suspend fun personnelPaymentsReport(
        @Query("from") from: String,
        @Query("to") to: String
    ): JsonObject
    /**
     * revision is left out when null, which asks for the package without naming a revision already
     * held.
     */
    @GET("api/v1/mobile/business/package") suspend fun offlineBusinessPackage(@Query("revision") revision: String? = null): JsonObject
    /**
     * The resolve, commands and review calls all take and return JsonObject. The converter does
     * not check the body's shape in either direction.
     */
    @POST("api/v1/mobile/business/resolve") suspend fun resolveOfflineBusiness(@Body body: JsonObject): JsonObject
    @POST("api/v1/mobile/business/commands") suspend fun sendOfflineBusiness(@Body body: JsonObject): JsonObject
    @POST("api/v1/mobile/business/review") suspend fun reviewOfflineBusiness(@Body body: JsonObject): JsonObject

    @GET
    @Streaming
    suspend fun businessPrint(
        @Url
        path: String,
        @QueryMap filters: Map<String, String?>
    ): ResponseBody
    /**
     * excelImportForm, excelImportTemplate and applyExcelImport all take a caller-built path, so
     * one flow can point all three at the same import area.
     */
    @GET suspend fun excelImportForm(@Url path: String): JsonObject
    @GET
    @Streaming
    suspend fun excelImportTemplate(@Url path: String, @Query("type") type: Int?): ResponseBody
    @POST
    suspend fun applyExcelImport(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): JsonObject
    /**
     * serverResources and sqlMetrics sit outside the api/v1 prefix. sqlMetrics takes its tenantId
     * as a String.
     */
    @GET("yonetim/sunucu-kaynaklari/veri") suspend fun serverResources(): JsonObject
    /**
     * serverSqlStorage below reads this same path, but its tenantId is a Long?. Both leave the
     * parameter out when it is null.
     */
    @GET("yonetim/sunucu-kaynaklari/sql") suspend fun sqlMetrics(@Query("tenantId") tenantId: String?): JsonObject
    @GET("api/v1/business/sales-quotations") suspend fun nativeQuotations(@QueryMap filters: Map<String, String?>): JsonObject
    /**
     * The reply must be a JSON array of objects; a top-level object would fail to decode into
     * List<JsonObject>.
     */
    @GET("satis-teklifleri/urun-alim-gecmisi")
    suspend fun quotationPurchaseHistory(
        @Query("customerId") customerId: Long,
        @Query("productId") productId: Long
    ): List<JsonObject>
    /**
     * Line pricing takes its inputs as a string map, so the caller decides the parameter names and
     * formats them as text.
     */
    @GET("satis-teklifleri/satir-onizleme")
    suspend fun quotationLinePrice(@QueryMap values: Map<String, String?>): JsonObject
    @GET("satis-teklifleri/kur")
    suspend fun quotationRate(@Query("currency") currency: String, @Query("date") date: String): JsonObject
    /**
     * revision is optional and left out when null. The PDF is streamed and must be closed by the
     * caller.
     */
    @Streaming @GET("satis-teklifleri/{id}/pdf") suspend fun quotationPdf(@Path("id") id: Long, @Query("revision") revision: Long?): ResponseBody
    @GET("api/v1/business/sales-quotations/{id}") suspend fun nativeQuotation(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/sales-quotations/branding") suspend fun quotationBranding(): JsonObject
    /**
     * saveQuotationBranding and saveQuotationLogo both POST to this path. The logo variant adds a
     * RequestVerificationToken header and discards the reply.
     */
    @POST("api/v1/business/sales-quotations/branding") suspend fun saveQuotationBranding(@Body body: JsonObject): JsonObject
    /**
     * action is put into the path after percent-encoding, so a single string picks the status
     * sub-path for the quotation.
     */
    @POST("api/v1/business/sales-quotations/{id}/{action}") suspend fun updateQuotationStatus(@Path("id") id: Long, @Path("action") action: String, @Body body: JsonObject): JsonObject
    @POST("api/v1/business/sales-quotations/branding") suspend fun saveQuotationLogo(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    )
    /**
     * quotationEditor reads from a caller-built path, and saveQuotationEditor posts back to a
     * caller-built path. Either can be relative or absolute.
     */
    @GET
    suspend fun quotationEditor(@Url path: String): JsonObject
    @POST
    suspend fun saveQuotationEditor(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): JsonObject
    /**
     * The GET previews a conversion toward the numeric target. The POST on the same path performs
     * it with a token and body.
     */
    @GET("api/v1/business/sales-quotations/{id}/conversion") suspend fun quotationConversion(
        @Path("id") id: Long,
        @Query("target") target: Long
    ): JsonObject
    @POST("api/v1/business/sales-quotations/{id}/conversion") suspend fun convertQuotation(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): JsonObject
    /**
     * decideQuotation and publishQuotation both return Unit, so their callers learn success only
     * from the lack of an exception.
     */
    @POST("api/v1/business/sales-quotations/{id}/decision") suspend fun decideQuotation(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    )
    @POST("api/v1/business/sales-quotations/{id}/publish") suspend fun publishQuotation(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    )
    /**
     * There are two quotationLink overloads for the same POST path. Kotlin picks one by argument
     * type. The first sends a token header with an empty body, and the second sends a JsonObject
     * body with no token header.
     */
    @POST("api/v1/business/sales-quotations/{id}/link") suspend fun quotationLink(@Path("id") id: Long, @Header("RequestVerificationToken") token: String): JsonObject
    @POST("api/v1/business/sales-quotations/{id}/link") suspend fun quotationLink(@Path("id") id: Long, @Body body: JsonObject): JsonObject
    /**
     * The attachment goes up inside a JsonObject body rather than as a multipart part, so any file
     * bytes must already be encoded as JSON values by the caller.
     */
    @POST("api/v1/business/sales-quotations/{id}/attachments") suspend fun addQuotationFile(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    )
    /**
     * A single attachment is downloaded by quotation id and attachment id, streamed and left for
     * the caller to close.
     */
    @Streaming @GET("api/v1/business/sales-quotations/{id}/attachments/{attachment}") suspend fun quotationFile(
        @Path("id") id: Long,
        @Path("attachment") attachment: Long
    ): ResponseBody
    @GET("api/v1/commercial/campaigns") suspend fun campaigns(): CampaignList
    @GET("api/v1/commercial/campaigns/form/{id}") suspend fun campaignForm(@Path("id") id: Long): CampaignForm
    /**
     * saveCampaign has two overloads. The one without an id posts to /save and decodes a
     * CampaignSaveResult. The one with an id posts to /{id}/save and returns a String. Both take
     * the token as their first argument.
     */
    @POST("api/v1/commercial/campaigns/save") suspend fun saveCampaign(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): CampaignSaveResult
    @POST("api/v1/commercial/campaigns/{id}/save") suspend fun saveCampaign(
        @Header("RequestVerificationToken") token: String,
        @Path("id") id: Long,
        @Body body: JsonObject
    ): String
    /**
     * Ending a campaign sends only the token, so Retrofit sends an empty POST body. The reply is
     * decoded as a String.
     */
    @POST("api/v1/commercial/campaigns/{id}/end") suspend fun endCampaign(
        @Header("RequestVerificationToken") token: String,
        @Path("id") id: Long
    ): String
    /**
     * Copying posts a JsonObject under the source campaign id and, like the id-based save, returns
     * a String.
     */
    @POST("api/v1/commercial/campaigns/{id}/copy") suspend fun createCampaignCopy(
        @Header("RequestVerificationToken") token: String,
        @Path("id") id: Long,
        @Body body: JsonObject
    ): String
    /**
     * The status body is the typed CampaignState. With a Unit return, only the HTTP status is
     * checked.
     */
    @POST("api/v1/commercial/campaigns/{id}/status") suspend fun saveCampaignStatus(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body body: CampaignState
    )
    @GET("api/v1/commercial/loyalty-programs") suspend fun loyaltyPrograms(): List<LoyaltyProgram>
    /**
     * The id picks the program and page is always sent, so details always come in pages.
     */
    @GET("api/v1/commercial/loyalty-programs/{id}") suspend fun loyaltyDetails(
        @Path("id") id: Long,
        @Query("page") page: Int
    ): LoyaltyDetails
    /**
     * The loyalty session is a fixed-path read with no parameters.
     */
    @GET("api/v1/commercial/loyalty-programs/session") suspend fun loyaltySession(): LoyaltySession
    /**
     * loyaltyForm and updateLoyalty share the caller-built-path pattern. The save decodes a
     * LoyaltySaved model.
     */
    @GET
    suspend fun loyaltyForm(@Url path: String): LoyaltyForm
    @POST
    suspend fun updateLoyalty(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): LoyaltySaved

    /**
     * Web-order access is read and changed on the same customer path. The change adds the token
     * header and a JsonObject body.
     */
    @GET("api/v1/customers/{id}/web-order-access") suspend fun customerWebOrder(@Path("id") id: Long): CustomerWebOrderInfo
    @POST("api/v1/customers/{id}/web-order-access") suspend fun changeCustomerWebOrder(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): CustomerWebOrderChange
    /**
     * The password policy is a fixed-path GET that decodes into OwnPasswordPolicy.
     * changeOwnPassword above posts to a different account path.
     */
    @GET("api/v1/account/password-policy") suspend fun ownPasswordPolicy(): OwnPasswordPolicy

    /**
     * unreadOnly defaults to null and is then left out. Passing true sends "unreadOnly=true" and
     * false sends "unreadOnly=false", so there are three distinct requests.
     */
    @GET("api/v1/announcements") suspend fun announcements(@Query("unreadOnly") unreadOnly: Boolean? = null): JsonListEnvelope
    @GET("api/v1/announcements/unread-count") suspend fun unreadAnnouncements(): JsonObject
    /**
     * Marking one announcement read posts an empty body to its id path and ignores the reply.
     */
    @POST("api/v1/announcements/{id}/read") suspend fun markAnnouncementRead(@Path("id") id: Long)
    /**
     * Marking visible announcements read posts a typed request to a fixed path. The request model
     * decides which announcements are covered.
     */
    @POST("api/v1/announcements/read-visible") suspend fun readVisibleAnnouncements(@Body body: ReadVisibleAnnouncementsRequest)
    /**
     * The three filters are left out when null, but take is a non-null Int and always sent, so
     * every call states how many items it wants.
     */
    @GET("api/v1/notifications") suspend fun notifications(
        @Query("type") type: String?,
        @Query("severity") severity: String?,
        @Query("status") status: String?,
        @Query("take") take: Int
    ): List<NotificationItem>
    /**
     * Registration and removal are both POSTs with a string map. Removal goes to a /remove
     * sub-path rather than using DELETE.
     */
    @POST("api/v1/push-devices") suspend fun registerPush(@Body request: Map<String, String?>)
    @POST("api/v1/push-devices/remove") suspend fun removePush(@Body request: Map<String, String?>)
    @GET("api/v1/business/reports/sales") suspend fun salesReport(@Query("from") from: String, @Query("to") to: String): JsonObject
    @GET("api/v1/mobile/policy") suspend fun mobileUsagePolicy(): JsonObject
    /**
     * Diagnostics are an open map body, so the wildcard annotation is again needed for Retrofit to
     * accept Any? values.
     */
    @POST("api/v1/mobile/diagnostics") suspend fun reportMobileDiagnostics(@Body body: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @GET("api/v1/business/reports/stock") suspend fun stockReport(@Query("warehouseId") warehouseId: Long? = null): JsonObject
    /**
     * search defaults to null and is then left out, which sends the report request with no search
     * filter.
     */
    @GET("api/v1/business/reports/product-purchase-sales") suspend fun productPurchaseSalesReport(@Query("search") search: String? = null): JsonObject
    /**
     * The report name and format are both percent-encoded path segments outside the api/v1 prefix.
     * The filter map becomes the query, and the export is streamed to the caller.
     */
    @Streaming @GET("raporlar/{report}/{format}") suspend fun reportExport(
        @Path("report") report: String,
        @Path("format") format: String,
        @QueryMap filters: Map<String, String?>
    ): ResponseBody
    /**
     * parties fills one path segment, so this one method serves more than one balance list.
     * pageSize defaults to 20 and is always sent, so a call with page 3 asks for
     * "page=3&pageSize=20".
     */
    @GET("api/v1/business/{parties}/balances") suspend fun partyBalances(
        @Path("parties") parties: String,
        @Query("query") query: String?,
        @Query("sort") sort: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 20
    ): JsonObject
    /**
     * The report and map calls take the same kind and day. A null day is left out of both.
     */
    @GET("api/v1/field-activity/{kind}") suspend fun fieldActivity(
        @Path("kind") kind: String,
        @Query("day") day: String?
    ): FieldActivityReport
    @GET("api/v1/field-activity/{kind}/map") suspend fun fieldActivityMap(
        @Path("kind") kind: String,
        @Query("day") day: String?
    ): FieldActivityMapData
    /**
     * The SMS integration state is read from a fixed path. pairSmsIntegration and
     * revokeSmsIntegration below change it.
     */
    @GET("api/v1/sms-integration") suspend fun smsIntegration(): SmsIntegrationState
    @GET("api/v1/finance/sms-settings") suspend fun financeSmsForm(): FinanceSmsForm
    /**
     * Saving finance SMS settings returns ServiceSettingsResult, the same result type the service
     * settings and calendar saves decode.
     */
    @POST("api/v1/finance/sms-settings") suspend fun saveFinanceSms(
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): ServiceSettingsResult
    /**
     * Device history filters come in as a string map and are added to the query as they stand.
     */
    @GET("api/v1/administration/user-devices") suspend fun userDeviceHistory(@QueryMap filters: Map<String, String?>): JsonObject
    @GET("api/v1/administration/desktop-devices") suspend fun administrativeDesktopDevices(): JsonObject
    /**
     * Revoking a desktop device posts a token and JsonObject, and returns Unit.
     */
    @POST("api/v1/administration/desktop-devices/revoke") suspend fun revokeAdministrativeDesktopDevice(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    )
    @GET("api/v1/administration/mobile-decisions") suspend fun administrativeMobileDecisions(@Query("page") page: Int): JsonObject
    /**
     * Mobile decision ids are Strings, percent-encoded into the path, unlike the Long ids used by
     * most resources.
     */
    @GET("api/v1/administration/mobile-decisions/{id}") suspend fun administrativeMobileDecision(@Path("id") id: String): JsonObject
    /**
     * The preview result posts a typed command from com.telmetix.app without a token header, while
     * the override below does send one.
     */
    @POST("api/v1/administration/mobile-decisions/{id}/preview-result") suspend fun submitAdministrativeDecisionPreviewResult(
        @Path("id") id: String,
        @Body command: com.telmetix.app.MobileAdministrativeDecisionCommand
    ): JsonObject
    @POST("api/v1/administration/mobile-decisions/{id}/override") suspend fun overrideAdministrativeMobileDecision(
        @Path("id") id: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): JsonObject
    /**
     * The contract form comes from a caller-built path and decodes into ContractForm.
     */
    @GET
    suspend fun salesContractForm(@Url path: String): ContractForm
    @GET("api/v1/commercial/contracts") suspend fun salesContracts(): ContractList
    @GET("api/v1/commercial/contracts/{id}") suspend fun salesContract(@Path("id") id: Long): ContractDetail
    /**
     * Saving a contract decodes a CampaignSaveResult, the same type the id-less campaign save
     * returns.
     */
    @POST("api/v1/commercial/contracts/save") suspend fun saveSalesContract(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): CampaignSaveResult
    @POST suspend fun approveSalesContract(
        @Url path: String,
        @Body body: ApproveRequest,
        @Header("RequestVerificationToken") token: String
    ): ContractActionResult
    /**
     * actSalesContract has no body parameter, so the POST goes out empty. Which action runs is
     * carried entirely by the path the caller builds.
     */
    @POST suspend fun actSalesContract(
        @Url path: String,
        @Header("RequestVerificationToken") token: String
    ): ContractActionResult
    /**
     * The status change posts a JsonObject to a caller-built path and returns Unit.
     */
    @POST suspend fun changeContractStatus(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    )
    /**
     * family and id are both path values, so one method reads a cancellation review for any
     * command family.
     */
    @GET("api/v1/commands/{family}/{id}/cancel-review") suspend fun linkedCancellation(
        @Path("family") family: String,
        @Path("id") id: Long
    ): JsonObject
    /**
     * The market and geliver settings forms decode into the same MarketSettingsForm type, and both
     * saves return AdminSaved.
     */
    @GET("api/v1/market/settings") suspend fun marketSettingsForm(): MarketSettingsForm
    @POST("api/v1/market/settings") suspend fun saveMarketSettings(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): AdminSaved
    /**
     * branchId is a required Long and is always sent.
     */
    @GET("api/v1/market/settings/branch-options") suspend fun marketBranchOptions(@Query("branchId") branchId: Long): MarketBranchOptions
    @GET("api/v1/market/geliver") suspend fun geliverSettingsForm(): MarketSettingsForm
    @POST("api/v1/market/geliver") suspend fun saveGeliverSettings(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): AdminSaved
    @Multipart @POST("api/v1/market/settings/logo") suspend fun uploadMarketLogo(@Part logo: MultipartBody.Part): com.telmetix.app.MarketLogo
    @GET("api/v1/service/sms-templates") suspend fun serviceSmsTemplates(): ServiceSmsForm
    /**
     * Saving the SMS templates decodes a full ServiceSmsForm, the same type the GET returns, so
     * the caller can show the saved form straight away.
     */
    @POST("api/v1/service/sms-templates") suspend fun saveServiceSmsTemplates(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): ServiceSmsForm
    @GET("api/v1/service/settings") suspend fun serviceSettingsForm(): ServiceSettingsForm
    /**
     * Service settings and the download-code issue share the token header and JsonObject body
     * pattern but decode different result types.
     */
    @POST("api/v1/service/settings") suspend fun saveServiceSettings(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): ServiceSettingsResult
    @POST("api/v1/service/settings/download-code") suspend fun issueFieldDownloadCode(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): IssuedFieldDownloadCode
    /**
     * The calendar change posts to a caller-built path and returns the shared
     * ServiceSettingsResult.
     */
    @POST
    suspend fun changeServiceCalendar(@Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): ServiceSettingsResult
    /**
     * Pairing returns an SmsIntegrationCode. Revoking posts only the token, with an empty body.
     */
    @POST("api/v1/sms-integration/pair") suspend fun pairSmsIntegration(
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): SmsIntegrationCode
    @POST("api/v1/sms-integration/revoke") suspend fun revokeSmsIntegration(@Header("RequestVerificationToken") token: String): ServiceSettingsResult
    @Streaming @GET("api/v1/sms-integration/apk") suspend fun smsGatewayApk(): ResponseBody
    @GET("api/v1/administration/print-designs") suspend fun printDesignCenter(): JsonObject
    /**
     * kind fills a path segment and is also the segment savePrintDesign posts to, so a form and
     * its save use the same kind string.
     */
    @GET("api/v1/administration/print-designs/form/{kind}/{id}") suspend fun printDesignForm(
        @Path("kind") kind: String,
        @Path("id") id: Long
    ): PrintDesignForm
    @POST("api/v1/administration/print-designs/{kind}") suspend fun savePrintDesign(
        @Path("kind") kind: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): JsonObject
    /**
     * This shares its path with sqlMetrics, but tenantId is a Long here. A null value is left out,
     * as with the String version.
     */
    @GET("yonetim/sunucu-kaynaklari/sql") suspend fun serverSqlStorage(@Query("tenantId") tenantId: Long?): JsonObject
    /**
     * Both filters are left out when null. The reply must be a JSON array.
     */
    @GET("api/v1/administration/audit") suspend fun auditRecords(@Query("action") action: String?, @Query("search") search: String?): List<JsonObject>
    /**
     * The audit export is outside the api/v1 prefix, takes its filters as a query map, and is
     * streamed.
     */
    @GET("yonetim/denetim-kayitlari/excel")
    @Streaming
    suspend fun auditExport(@QueryMap filters: Map<String, String?>): ResponseBody
    @GET("api/v1/administration/audit/{id}") suspend fun auditDetails(@Path("id") id: Long): JsonObject

    @GET("api/v1/business/product-options") suspend fun productOptions(): JsonObject
    /**
     * The Kotlin parameter is named id, but the query name is productId, and it is left out when
     * null.
     */
    @GET("api/v1/business/product-price-rows") suspend fun productPriceRows(@Query("productId") id: Long?): JsonObject
    /**
     * savePriceMatrix posts to a caller-built path with a token. loadPriceMatrix below reads from
     * one, so both sides of the matrix editor take their URL from the caller.
     */
    @POST
    suspend fun savePriceMatrix(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): JsonObject

    /**
     * The locationArea default is read from ApiProvider each time the method is called, so a later
     * change to that value redirects later calls. Passing the argument overrides it.
     */
    @GET("api/v1/{locationArea}/location/current") suspend fun currentServiceLocation(@Path("locationArea") locationArea: String = ApiProvider.locationArea): JsonObject
    @GET("api/v1/service/visits/current") suspend fun currentServiceVisit(): JsonObject
    @GET("api/v1/service/visits/mine") suspend fun ownServiceVisits(): List<JsonObject>
    @GET("api/v1/service/visits/reasons") suspend fun serviceVisitReasons(): JsonObject
    /**
     * includeTodayCompleted defaults to true and, being non-null, is always sent. A plain call
     * sends "includeTodayCompleted=true".
     */
    @GET("api/v1/service/tickets/mine/work") suspend fun ownServiceWork(@Query("includeTodayCompleted") includeTodayCompleted: Boolean = true): List<JsonObject>
    /**
     * Arriving creates a visit under the ticket. The depart, cancel and reschedule calls need both
     * ticket and visit ids and return Unit.
     */
    @POST("api/v1/service/tickets/{ticket}/visits") suspend fun arriveServiceVisit(@Path("ticket") ticket: Long, @Body command: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/service/tickets/{ticket}/visits/{visit}/depart") suspend fun departServiceVisit(@Path("ticket") ticket: Long, @Path("visit") visit: Long, @Body command: Map<String, @JvmSuppressWildcards Any?>)
    @POST("api/v1/service/tickets/{ticket}/visits/{visit}/cancel") suspend fun cancelServiceVisit(@Path("ticket") ticket: Long, @Path("visit") visit: Long, @Body command: Map<String, @JvmSuppressWildcards Any?>)
    @POST("api/v1/service/tickets/{ticket}/visits/{visit}/reschedule") suspend fun rescheduleServiceVisit(@Path("ticket") ticket: Long, @Path("visit") visit: Long, @Body command: Map<String, @JvmSuppressWildcards Any?>)
    @POST("api/v1/service/tickets/{ticket}/visits/{visit}/progress") suspend fun saveVisitProgress(@Path("ticket") ticket: Long, @Path("visit") visit: Long, @Body request: Map<String, Int>): JsonObject
    /**
     * Surveys are read and submitted on the same ticket/visit path. Reading is a GET and
     * submitting a POST with a JsonObject.
     */
    @GET("api/v1/service/tickets/{ticket}/visits/{visit}/anketler") suspend fun serviceVisitSurveys(@Path("ticket") ticket: Long, @Path("visit") visit: Long): JsonObject
    @POST("api/v1/service/tickets/{ticket}/visits/{visit}/anketler") suspend fun submitServiceVisitSurvey(@Path("ticket") ticket: Long, @Path("visit") visit: Long, @Body body: JsonObject): JsonObject
    /**
     * Because the body comes first and locationArea has a default, callers can pass just the map,
     * and the area is filled from ApiProvider at call time.
     */
    @POST("api/v1/{locationArea}/location/sessions") suspend fun startServiceLocation(@Body command: Map<String, String>, @Path("locationArea") locationArea: String = ApiProvider.locationArea): JsonObject
    /**
     * A location point is posted to the String session id and the reply is discarded.
     */
    @POST("api/v1/{locationArea}/location/sessions/{id}/points") suspend fun sendServiceLocation(@Path("id") id: String, @Body sample: Map<String, @JvmSuppressWildcards Any?>, @Path("locationArea") locationArea: String = ApiProvider.locationArea)
    /**
     * Stopping has no body parameter, so it posts an empty body to the session's stop path.
     */
    @POST("api/v1/{locationArea}/location/sessions/{id}/stop") suspend fun stopServiceLocation(@Path("id") id: String, @Path("locationArea") locationArea: String = ApiProvider.locationArea)

    @GET("api/v1/service/field-days") suspend fun fieldDayStatus(): JsonObject
    /**
     * startFieldDay and endFieldDay post JsonObject bodies. resumeFieldDay below has no body at
     * all.
     */
    @POST("api/v1/service/field-days/start") suspend fun startFieldDay(@Body body: JsonObject): JsonObject
    @POST("api/v1/service/field-days/end") suspend fun endFieldDay(@Body body: JsonObject): JsonObject
    /**
     * With no body parameter, resuming sends an empty POST body.
     */
    @POST("api/v1/service/field-days/resume") suspend fun resumeFieldDay(): JsonObject
    @POST("api/v1/service/field-days/download") suspend fun fieldDayDownload(@Body request: JsonObject): JsonObject
    /**
     * downloadOperationId is required and always sent. revision is left out when null.
     */
    @GET("api/v1/service/field-days/sync") suspend fun fieldDaySync(@Query("downloadOperationId") downloadOperationId: String, @Query("revision") revision: String?): JsonObject
    /**
     * The synchronization and transfer confirmations each post a string map to their own fixed
     * path.
     */
    @POST("api/v1/service/field-days/synchronization-confirmed") suspend fun confirmFieldSynchronization(@Body request: Map<String, String?>): JsonObject
    @POST("api/v1/service/field-days/transfer-confirmed") suspend fun confirmFieldTransfer(@Body request: Map<String, String?>): JsonObject

    @GET("api/v1/service/requests") suspend fun serviceRequests(): List<ServiceRequestRow>
    /**
     * Management data is read per request id. resolveServiceRequest posts a typed resolution and
     * returns Unit.
     */
    @GET("api/v1/service/requests/{id}/management") suspend fun serviceRequestManagement(@Path("id") id: Long): ServiceRequestManagement
    @POST("api/v1/service/requests/{id}/resolve") suspend fun resolveServiceRequest(@Path("id") id: Long, @Body body: ServiceRequestResolution)

    /**
     * All six filters default to null and are left out when absent. A call with no arguments asks
     * for tickets with no filters.
     */
    @GET("api/v1/service/tickets") suspend fun serviceTickets(@Query("query") query: String? = null, @Query("deleted") deleted: Boolean? = null, @Query("includeCustomerAssets") includeCustomerAssets: Boolean? = null, @Query("assetQuery") assetQuery: String? = null, @Query("createdDate") createdDate: String? = null, @Query("serviceDate") serviceDate: String? = null): List<JsonObject>
    @POST("api/v1/service/tickets") suspend fun createServiceTicket(@Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    /**
     * compact and includeUnassigned default to false and are always sent, while q and customerId
     * appear only when given. A plain call sends "compact=false&includeUnassigned=false".
     */
    @GET("api/v1/service/tickets/choices") suspend fun serviceTicketChoices(@Query("compact") compact: Boolean = false, @Query("q") query: String? = null, @Query("customerId") customerId: Long? = null, @Query("includeUnassigned") includeUnassigned: Boolean = false): JsonObject
    @GET("api/v1/service/tickets/personnel") suspend fun serviceTicketPersonnel(): List<JsonObject>
    @GET("api/v1/service/tickets/{id}") suspend fun serviceTicket(@Path("id") id: Long): JsonObject
    @GET("api/v1/service/tickets/{id}/document") suspend fun serviceTicketDocument(@Path("id") id: Long): JsonObject
    /**
     * The correction form is read per ticket and decodes into TicketCorrectionForm.
     */
    @GET("api/v1/service/tickets/{id}/correction-form") suspend fun ticketCorrectionForm(@Path("id") id: Long): TicketCorrectionForm
    /**
     * Status, assignment, customer contact and work notes each post an open map to their own
     * sub-path and return Unit.
     */
    @POST("api/v1/service/tickets/{id}/status") suspend fun serviceTicketStatus(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>)
    @POST("api/v1/service/tickets/{id}/assignment") suspend fun assignServiceTicket(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>)
    @POST("api/v1/service/tickets/{id}/customer-contact") suspend fun recordCustomerContact(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>)
    @POST("api/v1/service/tickets/{id}/work-notes") suspend fun recordServiceWork(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>)
    /**
     * The SMS retry posts a JsonObject and returns Unit, so only the status code reports success.
     */
    @POST("api/v1/service/tickets/{id}/sms-retry") suspend fun retryServiceSms(@Path("id") id: Long, @Body request: JsonObject)
    /**
     * The deleted flag travels in the query, and a JsonObject body is sent with it. Both true and
     * false are always written out.
     */
    @POST("api/v1/service/tickets/{ticket}/set-deleted") suspend fun setServiceTicketDeleted(@Path("ticket") ticket: Long, @Query("deleted") deleted: Boolean, @Body body: JsonObject)
    /**
     * The begin, reason and complete calls for an offline visit all post a JsonObject under the
     * ticket id and return JsonObject.
     */
    @POST("api/v1/service/tickets/{id}/offline-visit/begin") suspend fun beginOfflineVisit(@Path("id") id: Long, @Body command: JsonObject): JsonObject
    @POST("api/v1/service/tickets/{id}/offline-visit/reason") suspend fun reasonOfflineVisit(@Path("id") id: Long, @Body command: JsonObject): JsonObject
    @POST("api/v1/service/tickets/{id}/offline-visit") suspend fun completeOfflineVisit(@Path("id") id: Long, @Body command: JsonObject): JsonObject
    /**
     * Evidence review and resolve sit under the mobile path and take the ticket id and a
     * JsonObject command.
     */
    @POST("api/v1/mobile/evidence/{ticket}/review") suspend fun reviewServiceEvidence(@Path("ticket") ticket: Long, @Body command: JsonObject): JsonObject
    @POST("api/v1/mobile/evidence/{ticket}/resolve") suspend fun resolveServiceEvidence(@Path("ticket") ticket: Long, @Body command: JsonObject): JsonObject
    @GET("api/v1/service/tickets/{id}/parts/options") suspend fun servicePartOptions(@Path("id") id: Long): JsonObject
    /**
     * Doubles go into the query through their toString, so a quantity of 2.0 is sent as
     * "quantity=2.0". Values of ten million or more, or below 0.001, take exponent form:
     * 10000000.0 becomes "1.0E7" and 0.0001 becomes "1.0E-4". manualUnitPrice is left out when
     * null.
     */
    @GET("api/v1/service/tickets/{id}/parts/preview") suspend fun servicePartPreview(@Path("id") id: Long,
        @Query("productId") productId: Long,
        @Query("orderDate") date: String,
        @Query("paymentMethod") paymentMethod: Int,
        @Query("currencyCode") currencyCode: String,
        @Query("exchangeRate") exchangeRate: Double,
        @Query("quantity") quantity: Double,
        @Query("vatEntryMode") vatEntryMode: Int,
        @Query("manualDiscountRate") manualDiscountRate: Double,
        @Query("manualUnitPrice") manualUnitPrice: Double?
    ): JsonObject
    /**
     * Adding parts takes an Idempotency-Key and posts to the commands area rather than the service
     * tickets path used by the preview.
     */
    @POST("api/v1/commands/service-tickets/{id}/parts") suspend fun createServiceParts(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * Commerce rows come back as a JSON array of objects.
     */
    @GET("api/v1/service/tickets/{id}/commerce") suspend fun serviceCommerce(@Path("id") id: Long): List<JsonObject>
    @GET("api/v1/service/tickets/{id}/feedback") suspend fun serviceFeedback(@Path("id") id: Long): JsonObject
    @GET("api/v1/service/customers/{id}/assets") suspend fun customerServiceAssets(@Path("id") id: Long): List<JsonObject>
    /**
     * Removing a customer asset uses DELETE with both ids in the path and returns Unit.
     */
    @DELETE("api/v1/service/customers/{customer}/assets/{id}") suspend fun removeCustomerServiceAsset(@Path("customer") customer: Long, @Path("id") id: Long)
    @GET("api/v1/service/assets-management/{id}") suspend fun serviceAssetDetails(@Path("id") id: Long): ServiceAssetDetails
    @GET("api/v1/service/assets-management") suspend fun serviceAssetsManagement(@Query("query") query: String?): ServiceAssetsList
    /**
     * serviceAssetForm reads and updateServiceAsset saves through caller-built paths, decoding
     * ServiceAssetEditor and ServiceAssetSaved.
     */
    @GET
    suspend fun serviceAssetForm(@Url path: String): ServiceAssetEditor
    @POST
    suspend fun updateServiceAsset(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): ServiceAssetSaved
    /**
     * addServicePhoto and sendQueuedServicePhoto post to the same photos path for a ticket. One
     * takes an open map and the other a JsonObject. The signature pair below follows the same
     * pattern.
     */
    @POST("api/v1/service/tickets/{id}/photos") suspend fun addServicePhoto(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/service/tickets/{id}/signatures") suspend fun addServiceSignature(@Path("id") id: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/service/tickets/{ticket}/photos") suspend fun sendQueuedServicePhoto(@Path("ticket") ticket: Long, @Body command: JsonObject): JsonObject
    @POST("api/v1/service/tickets/{ticket}/signatures") suspend fun sendQueuedServiceSignature(@Path("ticket") ticket: Long, @Body command: JsonObject): JsonObject
    /**
     * A single photo is read by ticket and photo id and returned as JSON rather than as a stream.
     */
    @GET("api/v1/service/tickets/{id}/photos/{photo}") suspend fun servicePhoto(@Path("id") id: Long, @Path("photo") photo: Long): JsonObject
    /**
     * Withdrawing a photo posts an open map and returns Unit.
     */
    @POST("api/v1/service/tickets/{id}/photos/{photo}/withdraw") suspend fun withdrawServicePhoto(@Path("id") id: Long, @Path("photo") photo: Long, @Body request: Map<String, @JvmSuppressWildcards Any?>)
    /**
     * The defaults make a plain call send "filter=all&page=1". Both values are always present.
     */
    @GET("api/v1/service/feedback-report") suspend fun serviceFeedbackReport(@Query("filter") filter: String = "all", @Query("page") page: Int = 1): JsonObject
    @GET("api/v1/service/sms-log") suspend fun serviceSmsLog(): List<ServiceSmsLogEntry>
    /**
     * day and mode are always sent, and personnel is left out when null.
     */
    @GET("api/v1/service/calendar") suspend fun serviceCalendar(@Query("day") day: String, @Query("mode") mode: String, @Query("personnel") personnel: Long?): ServiceCalendarData
    @GET("api/v1/service/branch-locations/current") suspend fun branchLocations(): BranchLocationRoster
    @GET("api/v1/service/branch-locations/history") suspend fun branchLocationHistory(@Query("day") day: String, @Query("personnel") personnel: Long?): BranchLocationHistory
    /**
     * The CSV report is decoded through the converter into BranchLocationCsv, not returned as a
     * raw stream.
     */
    @GET("api/v1/service/branch-locations/report") suspend fun branchLocationCsv(@Query("day") day: String, @Query("personnel") personnel: Long?): BranchLocationCsv
    @GET("api/v1/service/tickets/{ticket}/visits") suspend fun branchTicketVisits(@Path("ticket") ticket: Long): List<BranchTicketVisit>
    @POST("api/v1/service/tickets/{ticket}/visits/{visit}/close") suspend fun closeBranchTicketVisit(@Path("ticket") ticket: Long, @Path("visit") visit: Long, @Body body: JsonObject)
    /**
     * reason goes in the query and operationId in the Idempotency-Key header. With no body
     * parameter, Retrofit posts an empty body.
     */
    @POST("api/v1/service/visits/{visit}/manual-completion") suspend fun completeManualVisit(@Path("visit") visit: Long, @Query("reason") reason: String, @Header("Idempotency-Key") operationId: String)
    /**
     * Because the return type is wrapped in Response, a non-2xx status does not throw. The caller
     * checks isSuccessful, reads body() or errorBody(), and closes whichever it holds, since the
     * content is streamed.
     */
    @Streaming @GET("api/v1/service/visits/{visit}/completion-photo") suspend fun completionPhotoFile(@Path("visit") visit: Long): retrofit2.Response<ResponseBody>
    /**
     * This POST has no body parameter, so an empty body is sent and a JsonObject comes back.
     */
    @POST("api/v1/service/settings/offer-feedback-template") suspend fun generateOfferFeedbackTemplate(): JsonObject
    @GET("api/v1/service/settings/offer-feedback-formats") suspend fun offerFeedbackFormatSummaries(): List<com.telmetix.app.OfferFeedbackFormatSummary>
    /**
     * The cancellation and rescheduling reasons decode into plain string lists, so the reply must
     * be a JSON array of strings.
     */
    @GET("api/v1/service/visits/cancellation-reasons") suspend fun visitCancellationReasons(): List<String>
    @GET("api/v1/service/visits/rescheduling-reasons") suspend fun visitReschedulingReasons(): List<String>
    /**
     * Cleanup is triggered by an empty POST and decodes a typed result from com.telmetix.app.
     */
    @POST("api/v1/service/settings/archive-cleanup") suspend fun cleanupDocumentArchive(): com.telmetix.app.DocumentArchiveCleanup
    @GET("api/v1/service/settings/field-form-backup") suspend fun fieldServiceFormBackupPackage(): com.telmetix.app.FieldServiceFormBackup
    /**
     * Branch trade data is read and written through caller-built paths. The write carries the
     * token header and a JsonObject body.
     */
    @GET
    suspend fun branchTradeData(@Url path: String): JsonObject
    @POST
    suspend fun writeBranchTrade(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): JsonObject

    /**
     * todayOnly defaults to null and is then left out. true and false are each sent explicitly
     * when given.
     */
    @GET("api/v1/sales-field/own") suspend fun salesFieldOwn(@Query("todayOnly") todayOnly: Boolean? = null): JsonObject
    @GET
    suspend fun salesRouteContent(@Url path: String): JsonObject
    /**
     * The payload is a JsonElement, so unlike the JsonObject saves it may be an array or an
     * object.
     */
    @POST
    suspend fun saveSalesRoute(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body payload: JsonElement
    ): JsonObject
    /**
     * action is one percent-encoded path segment, so one method posts every visit action.
     */
    @POST("api/v1/sales-field/visits/{action}") suspend fun salesFieldVisit(@Path("action") action: String, @Body body: JsonObject): JsonObject
    /**
     * Visit documents are addressed by a String operation id, and the cancel call below uses the
     * same id.
     */
    @GET("api/v1/sales-field/documents/{operation}") suspend fun salesVisitDocument(@Path("operation") operation: String): JsonObject
    @POST("api/v1/sales-field/documents/{operation}/cancel") suspend fun cancelSalesVisitDocument(@Path("operation") operation: String, @Body body: JsonObject): JsonObject
    @POST("api/v1/sales-field/counts") suspend fun salesFieldCount(@Body body: JsonObject): JsonObject
    @POST("api/v1/sales-field/surveys") suspend fun salesFieldSurvey(@Body body: JsonObject): JsonObject
    @GET
    suspend fun salesSurveyFile(@Url path: String): ResponseBody
    @POST("api/v1/sales-field/refunds") suspend fun salesFieldRefund(@Body body: JsonObject): JsonObject
    @GET("api/v1/sales-field/vehicle-loads") suspend fun salesFieldVehicleLoads(): List<JsonObject>
    /**
     * A vehicle-load decision posts a JsonObject under the load id.
     */
    @POST("api/v1/sales-field/vehicle-loads/{id}/decision") suspend fun decideSalesFieldVehicleLoad(
        @Path("id") id: Long,
        @Body body: JsonObject
    ): JsonObject
    /**
     * vehicleData and saveVehicle take caller-built paths. The save adds the token header.
     */
    @GET
    suspend fun vehicleData(@Url path: String): JsonObject
    @POST
    suspend fun saveVehicle(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body body: JsonObject
    ): JsonObject
    @GET("api/v1/business/sales-field/accounts") suspend fun salesPersonnelAccounts(): JsonObject
    @GET("api/v1/business/sales-field/accounts/{id}") suspend fun salesPersonnelAccount(@Path("id") id: Long): JsonObject
    /**
     * The ledger, handover and reverse calls post JsonObject bodies under a personnel account id
     * without a token header. saveSalesPersonnelAccount below does send one.
     */
    @POST("api/v1/business/sales-field/accounts/{id}/ledger") suspend fun salesPersonnelLedger(@Path("id") id: Long, @Body input: JsonObject): JsonObject
    @POST("api/v1/business/sales-field/accounts/{id}/handover") suspend fun salesPersonnelHandover(@Path("id") id: Long, @Body input: JsonObject): JsonObject
    @POST("api/v1/business/sales-field/accounts/{id}/reverse") suspend fun reverseSalesPersonnelLedger(@Path("id") id: Long, @Body input: JsonObject): JsonObject
    @GET("api/v1/business/sales-field/counts") suspend fun salesCountReviews(): JsonObject
    @GET("api/v1/business/sales-field/counts/{id}") suspend fun salesCountReview(@Path("id") id: Long): JsonObject
    @POST("api/v1/business/sales-field/accounts/{id}") suspend fun saveSalesPersonnelAccount(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): JsonObject
    /**
     * The count review save takes a string map body together with the token header.
     */
    @POST("api/v1/business/sales-field/counts/{id}") suspend fun saveSalesCountReview(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Body input: Map<String, String?>
    ): JsonObject

    @GET("api/v1/business/sales-order-options") suspend fun salesOrderOptions(): JsonObject
    /**
     * The currency code is required, so balances are always requested for one named currency.
     */
    @GET("api/v1/business/sales-orders/loyalty-balances/{customerId}") suspend fun salesOrderLoyaltyBalances(
        @Path("customerId") customerId: Long,
        @Query("currencyCode") currencyCode: String
    ): JsonListEnvelope
    /**
     * The line preview sits outside the api/v1 prefix. Every price input goes in the query through
     * toString; for example quantity 3.0 with discount rate 0.0 gives
     * "quantity=3.0&manualDiscountRate=0.0". manualUnitPrice is left out when null.
     */
    @GET("satis-siparisleri/satir-onizleme") suspend fun salesOrderLinePreview(
        @Query("customerId") customerId: Long,
        @Query("productId") productId: Long,
        @Query("orderDate") date: String,
        @Query("paymentMethod") paymentMethod: Int,
        @Query("currencyCode") currencyCode: String,
        @Query("exchangeRate") exchangeRate: Double,
        @Query("quantity") quantity: Double,
        @Query("vatEntryMode") vatEntryMode: Int,
        @Query("manualDiscountRate") manualDiscountRate: Double,
        @Query("manualUnitPrice") manualUnitPrice: Double?
    ): JsonObject
    @GET("api/v1/business/sales-invoice-options") suspend fun salesInvoiceOptions(): JsonObject
    @GET("api/v1/business/sales-invoices/loyalty-balances/{customerId}") suspend fun salesInvoiceLoyaltyBalances(
        @Path("customerId") customerId: Long,
        @Query("currencyCode") currencyCode: String
    ): JsonListEnvelope
    /**
     * warehouseId, manualUnitPrice and manualDiscountAmount are left out when null. vatRate
     * defaults to null, so it appears only when a caller passes it.
     */
    @GET("satis-faturalari/satir-onizleme") suspend fun salesInvoiceLinePreview(
        @Query("customerId") customerId: Long,
        @Query("productId") productId: Long,
        @Query("warehouseId") warehouseId: Long?,
        @Query("documentDate") date: String,
        @Query("paymentMethod") paymentMethod: Int,
        @Query("currencyCode") currencyCode: String,
        @Query("exchangeRate") exchangeRate: Double,
        @Query("quantity") quantity: Double,
        @Query("vatEntryMode") vatEntryMode: Int,
        @Query("manualDiscountRate") manualDiscountRate: Double,
        @Query("manualUnitPrice") manualUnitPrice: Double?,
        @Query("manualDiscountAmount") manualDiscountAmount: Double?,
        @Query("vatRate") vatRate: Double? = null
    ): JsonObject
    @GET("satis-faturalari/{id}/whatsapp-link") suspend fun salesInvoiceShareLink(@Path("id") id: Long): JsonObject
    @GET("api/v1/commands/sales-invoices/{id}/customer-assets") suspend fun invoiceCustomerAssetChoices(@Path("id") id: Long): List<JsonObject>
    /**
     * Selecting campaigns is a PUT on the order with its own Idempotency-Key.
     */
    @PUT("api/v1/commands/sales-orders/{id}/campaigns") suspend fun selectOrderCampaigns(
        @Path("id") id: Long,
        @Header("Idempotency-Key") key: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * The body is a bare list of line ids that Gson writes as a JSON array, so ids 3 and 7 become
     * [3,7]. List<Long> needs no wildcard annotation.
     */
    @POST("api/v1/commands/sales-invoices/{id}/customer-assets") suspend fun assignInvoiceCustomerAssets(
        @Path("id") id: Long,
        @Body lineIds: List<Long>
    ): JsonObject
    @GET("api/v1/business/sales-return-direct-options") suspend fun salesReturnDirectOptions(): JsonObject
    /**
     * The direct return preview uses returnDate as its date name and, unlike the invoice preview,
     * has no manual price or discount-amount inputs.
     */
    @GET("satis-iadeleri/dogrudan-satir-onizleme") suspend fun salesReturnLinePreview(
        @Query("customerId") customerId: Long,
        @Query("productId") productId: Long,
        @Query("warehouseId") warehouseId: Long?,
        @Query("returnDate") date: String,
        @Query("paymentMethod") paymentMethod: Int,
        @Query("currencyCode") currencyCode: String,
        @Query("exchangeRate") exchangeRate: Double,
        @Query("quantity") quantity: Double,
        @Query("vatEntryMode") vatEntryMode: Int,
        @Query("manualDiscountRate") manualDiscountRate: Double
    ): JsonObject
    @GET("api/v1/business/products") suspend fun products(): JsonListEnvelope
    @GET("api/v1/business/products/{id}") suspend fun product(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/products/{id}/sales-invoices") suspend fun productSalesInvoices(@Path("id") id: Long): JsonListEnvelope
    @GET("api/v1/business/products/{id}/invoices") suspend fun productInvoices(@Path("id") id: Long): JsonListEnvelope
    @GET("api/v1/business/products/{id}/barcode-generation") suspend fun productBarcodeToken(@Path("id") id: Long): JsonObject
    /**
     * generateProductBarcode posts with the token and no body. The batch version posts a JSON
     * array of product ids.
     */
    @POST("api/v1/business/products/{id}/barcode-generation") suspend fun generateProductBarcode(@Path("id") id: Long, @Header("RequestVerificationToken") token: String): JsonObject
    @POST("api/v1/business/products/batch-barcode-generation") suspend fun generateBatchBarcodes(@Header("RequestVerificationToken") token: String, @Body ids: List<Long>): JsonObject
    @GET("api/v1/business/products/{id}/media") suspend fun productGallery(@Path("id") id: Long): JsonObject
    /**
     * The media parts are sent as given, and each must carry its own form name. When operationId
     * is null, Retrofit leaves out the Idempotency-Key header rather than sending it empty.
     */
    @Multipart
    @POST("urunler/{id}/medya-ekle")
    suspend fun addProductMedia(
        @Path("id") id: Long,
        @Header("RequestVerificationToken") token: String,
        @Part parts: List<MultipartBody.Part>,
        @Header("Idempotency-Key") operationId: String? = null
    ): JsonObject
    /**
     * Removal posts only the token header, so the POST body is empty.
     */
    @POST("urunler/{id}/medya/{media}/sil")
    suspend fun removeProductMedia(
        @Path("id") id: Long,
        @Path("media") media: Long,
        @Header("RequestVerificationToken") token: String
    ): JsonObject
    @FormUrlEncoded
    @POST("urunler/{id}/medya/{media}/varsayilan")
    suspend fun setProductMediaPrimary(
        @Path("id") id: Long,
        @Path("media") media: Long,
        @Header("RequestVerificationToken") token: String,
        @Field("rowVersion") version: String
    ): JsonObject
    @GET("api/v1/business/product-definitions") suspend fun productDefinitions(): JsonListEnvelope
    @GET("api/v1/business/warehouses/{id}/inventory") suspend fun warehouseInventory(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/warehouses/{id}") suspend fun warehouse(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/products/label-token") suspend fun productLabelToken(): JsonObject
    /**
     * page is always sent, while q and barcode are left out when null. This path lies outside the
     * api/v1 prefix.
     */
    @GET("urunler/etiket-urunleri") suspend fun batchLabelProducts(@Query("q") query: String?, @Query("page") page: Int, @Query("barcode") barcode: String?): JsonObject
    @GET("api/v1/business/products/{id}/label") suspend fun productLabelOptions(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/products/batch-barcode-generation") suspend fun batchBarcodeToken(): JsonObject
    @POST("api/v1/business/products/batch-label/options") suspend fun batchLabelOptions(@Header("RequestVerificationToken") token: String, @Body input: JsonObject): JsonObject
    /**
     * The label PDF is produced by a POST with JSON settings and streamed back. The caller must
     * close the body.
     */
    @POST("api/v1/business/products/{id}/label")
    @Streaming
    suspend fun productLabelPdf(@Header("RequestVerificationToken") token: String, @Path("id") id: Long, @Body settings: JsonObject): ResponseBody
    /**
     * The batch label PDF follows the same pattern with a single JSON input covering every
     * product.
     */
    @POST("api/v1/business/products/batch-label")
    @Streaming
    suspend fun batchLabelPdf(@Header("RequestVerificationToken") token: String, @Body input: JsonObject): ResponseBody
    @GET
    suspend fun loadPriceMatrix(@Url path: String): JsonObject
    @GET("api/v1/business/sales-orders") suspend fun salesOrders(@Query("date") date: String? = null): JsonListEnvelope
    /**
     * A document correction is a PUT to a caller-built path with an Idempotency-Key. Which
     * document is corrected is set entirely by that path.
     */
    @PUT
    suspend fun correctDocument(
        @Url path: String,
        @Header("Idempotency-Key") key: String,
        @Body input: Map<String, @JvmSuppressWildcards Any?>
    ): JsonObject
    /**
     * The source-invoice form and its apply step both take caller-built paths. Only the apply step
     * sends the token header.
     */
    @GET
    suspend fun sourceInvoiceForm(@Url path: String): JsonObject
    @POST
    suspend fun applySourceInvoice(
        @Url path: String,
        @Header("RequestVerificationToken") token: String,
        @Body input: JsonObject
    ): JsonObject
    @GET("api/v1/business/sales-orders/{id}") suspend fun salesOrder(@Path("id") id: Long): JsonObject
    /**
     * Each sales-order command takes its own key. Create is a POST with no id, update is a PUT on
     * the id, and approve, cancel and the two conversions are POSTs to sub-paths.
     */
    @POST("api/v1/commands/sales-orders") suspend fun createSalesOrder(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/sales-orders/{id}") suspend fun updateSalesOrder(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-orders/{id}/approve") suspend fun approveSalesOrder(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-orders/{id}/cancel") suspend fun cancelSalesOrder(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-orders/{id}/delivery") suspend fun convertOrderToDelivery(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-orders/{id}/invoice") suspend fun convertOrderToInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/sales-deliveries") suspend fun salesDeliveries(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/sales-deliveries/{id}") suspend fun salesDelivery(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/sales-delivery-options") suspend fun salesDeliveryOptions(): JsonObject
    /**
     * The delivery preview has the same query layout as the invoice preview without its manual
     * price, discount-amount and VAT inputs.
     */
    @GET("satis-irsaliyeleri/satir-onizleme") suspend fun salesDeliveryLinePreview(
        @Query("customerId") customerId: Long,
        @Query("productId") productId: Long,
        @Query("warehouseId") warehouseId: Long?,
        @Query("documentDate") date: String,
        @Query("paymentMethod") paymentMethod: Int,
        @Query("currencyCode") currencyCode: String,
        @Query("exchangeRate") exchangeRate: Double,
        @Query("quantity") quantity: Double,
        @Query("vatEntryMode") vatEntryMode: Int,
        @Query("manualDiscountRate") manualDiscountRate: Double
    ): JsonObject
    /**
     * The delivery commands follow the order pattern: a POST to create, a PUT to update, and POST
     * sub-paths to post, cancel or convert, each with an Idempotency-Key.
     */
    @POST("api/v1/commands/sales-deliveries") suspend fun createSalesDelivery(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/sales-deliveries/{id}") suspend fun updateSalesDelivery(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-deliveries/{id}/post") suspend fun postSalesDelivery(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-deliveries/{id}/cancel") suspend fun cancelSalesDelivery(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-deliveries/{id}/invoice") suspend fun convertDeliveryToInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/sales-invoices") suspend fun salesInvoices(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/sales-invoices/{id}") suspend fun salesInvoice(@Path("id") id: Long): JsonObject
    /**
     * Invoice commands follow the same pattern, with issue and cancel as POST sub-paths.
     */
    @POST("api/v1/commands/sales-invoices") suspend fun createSalesInvoice(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/sales-invoices/{id}") suspend fun updateSalesInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-invoices/{id}/issue") suspend fun issueSalesInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-invoices/{id}/cancel") suspend fun cancelSalesInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/sales-returns") suspend fun salesReturns(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/sales-returns/{id}") suspend fun salesReturn(@Path("id") id: Long): JsonObject
    /**
     * Returns can be created from a source or directly. The direct form is updated with a PUT on
     * /{id}/direct, and cancel, reopen and post are keyed POSTs.
     */
    @POST("api/v1/commands/sales-returns") suspend fun createSalesReturn(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-returns/direct") suspend fun createDirectSalesReturn(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/sales-returns/{id}/direct") suspend fun updateDirectSalesReturn(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-returns/{id}/cancel") suspend fun cancelSalesReturn(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-returns/{id}/reopen") suspend fun reopenSalesReturn(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/sales-returns/{id}/post") suspend fun postSalesReturn(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    /**
     * All three ids are optional and left out when null, so the same options call serves a new
     * return, a return from an invoice or customer, and an edit.
     */
    @GET("api/v1/business/sales-return-options") suspend fun salesReturnOptions(@Query("sourceInvoiceId") sourceInvoiceId: Long? = null, @Query("customerId") customerId: Long? = null, @Query("editingReturnId") editingReturnId: Long? = null): JsonObject

    @GET("api/v1/commands/purchase-invoice-products/options") suspend fun purchaseImportOptions(): JsonObject
    /**
     * productId, currencyCode and date are all required and always sent.
     */
    @GET("api/v1/purchase-import/unit-price") suspend fun purchaseUnitPrice(@Query("productId") productId: Long, @Query("currencyCode") currency: String, @Query("date") date: String): JsonObject
    @POST("api/v1/purchase-import/read") suspend fun readPurchasePhoto(@Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/purchase-import/match") suspend fun matchPurchaseProduct(@Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/purchase-import/save") suspend fun savePurchaseImport(@Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    /**
     * The image is a raw RequestBody that skips Gson. The supplier id still goes in the query
     * alongside it.
     */
    @POST("api/v1/purchase-import/recognize") suspend fun recognizePurchaseProducts(@Body image: RequestBody, @Query("supplierId") supplierId: Long): JsonObject

    @GET("api/v1/business/purchase-invoices") suspend fun purchaseInvoices(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/purchase-invoices/{id}") suspend fun purchaseInvoice(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/purchase-invoice-options") suspend fun purchaseInvoiceOptions(): JsonObject
    @GET("api/v1/commands/invoice-products/options") suspend fun invoiceProductOptions(): JsonObject
    /**
     * Purchase invoice and invoice-product commands each take an Idempotency-Key. Update is a PUT
     * on the id.
     */
    @POST("api/v1/commands/purchase-invoices") suspend fun createPurchaseInvoice(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/purchase-invoices/{id}") suspend fun updatePurchaseInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/purchase-invoices/{id}/cancel") suspend fun cancelPurchaseInvoice(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/invoice-products") suspend fun createInvoiceProduct(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/purchase-return-sources") suspend fun purchaseReturnSources(): JsonListEnvelope
    @GET("api/v1/business/purchase-return-sources/{id}") suspend fun purchaseReturnSource(@Path("id") id: Long): JsonObject
    @GET("alis-faturalari/{id}/whatsapp-link") suspend fun purchaseReturnShareLink(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/purchase-return-unit-price") suspend fun purchaseReturnUnitPrice(@Query("supplierId") supplierId: Long, @Query("productId") productId: Long, @Query("date") date: String): JsonObject
    @GET("api/v1/business/purchase-returns") suspend fun purchaseReturns(@Query("date") date: String? = null): JsonListEnvelope
    /**
     * date is required. numberOnly is left out unless a caller passes it.
     */
    @GET("api/v1/business/purchase-return-options") suspend fun purchaseReturnOptions(@Query("date") date: String, @Query("numberOnly") numberOnly: Boolean? = null): JsonObject

    /**
     * personnel has two overloads: with no argument it lists everyone, and with an id it reads one
     * record.
     */
    @GET("api/v1/business/personnel") suspend fun personnel(): JsonListEnvelope
    @GET("api/v1/business/personnel/{id}") suspend fun personnel(@Path("id") id: Long): JsonObject
    @POST("api/v1/commands/personnel") suspend fun createPersonnel(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/personnel/{id}") suspend fun updatePersonnel(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/customer-accounts/{id}") suspend fun customerAccount(@Path("id") id: Long): JsonObject
    /**
     * All three parameters are required, so a share link always names a customer and a date range.
     * The path lies outside the api/v1 prefix.
     */
    @GET("musteri-cari/whatsapp-link") suspend fun customerAccountShareLink(@Query("customerId") customerId: Long, @Query("dateFrom") dateFrom: String, @Query("dateTo") dateTo: String): JsonObject
    /**
     * Customer approval is read per ticket. The sms and verify calls post a JsonObject to
     * sub-paths of the same ticket path.
     */
    @GET("api/v1/service/tickets/{ticket}/customer-approval") suspend fun customerApprovalMethod(@Path("ticket") ticket: Long): JsonObject
    @POST("api/v1/service/tickets/{ticket}/customer-approval/sms") suspend fun customerApprovalSms(@Path("ticket") ticket: Long, @Body body: JsonObject): JsonObject
    @POST("api/v1/service/tickets/{ticket}/customer-approval/verify") suspend fun customerApprovalVerify(@Path("ticket") ticket: Long, @Body body: JsonObject): JsonObject
    @POST("api/v1/mobile/web-decisions/{id}/sms") suspend fun decisionSms(@Path("id") id: String, @Body body: JsonObject): JsonObject
    /**
     * page is always sent, and snapshotAtUtc is left out when null. This lets a caller keep paging
     * against one snapshot it was given.
     */
    @GET("api/v1/mobile/web-decisions") suspend fun webDecisions(@Query("page") page: Int, @Query("snapshotAtUtc") snapshot: String?): JsonObject
    @POST("api/v1/mobile/web-decisions/{id}/verify") suspend fun decisionVerify(@Path("id") id: String, @Body body: JsonObject): JsonObject

    /**
     * The customer list decodes into a typed ListEnvelope of CustomerItem rather than the
     * JsonListEnvelope most lists use.
     */
    @GET("api/v1/business/customers") suspend fun customers(): ListEnvelope<CustomerItem>
    @GET("api/v1/business/customers/{id}") suspend fun customer(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/customers/{id}/mobile-summary") suspend fun customerMobileSummary(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/customer-options") suspend fun customerOptions(): CustomerOptionsEnvelope
    @POST("api/v1/commands/customers") suspend fun createCustomer(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/customers/{id}") suspend fun updateCustomer(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    /**
     * Saving a customer-specific product price is a keyed POST to a fixed command path.
     */
    @POST("api/v1/commands/customer-product-price") suspend fun saveCustomerProductPrice(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    /**
     * The supplier list is typed like the customer list. The supplier payment methods below follow
     * the payments pattern, with cancel in place of reverse.
     */
    @GET("api/v1/business/suppliers") suspend fun suppliers(): ListEnvelope<SupplierItem>
    @GET("api/v1/business/suppliers/{id}") suspend fun supplier(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/suppliers/{id}/mobile-summary") suspend fun supplierMobileSummary(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/supplier-options") suspend fun supplierOptions(): SupplierOptionsEnvelope
    @GET("api/v1/business/supplier-accounts/{id}") suspend fun supplierAccount(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/supplier-payment-options") suspend fun supplierPaymentOptions(@Query("editingId") editingId: Long? = null): JsonObject
    @GET("api/v1/business/supplier-payments") suspend fun supplierPayments(@Query("date") date: String? = null): JsonListEnvelope
    @GET("api/v1/business/supplier-payments/{id}") suspend fun supplierPayment(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/supplier-payments/{id}/detail") suspend fun supplierPaymentDetail(@Path("id") id: Long): JsonObject
    @POST("api/v1/commands/supplier-payments") suspend fun createSupplierPayment(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/supplier-payments/{id}") suspend fun updateSupplierPayment(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/supplier-payments/{id}/cancel") suspend fun cancelSupplierPayment(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/suppliers") suspend fun createSupplier(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/suppliers/{id}") suspend fun updateSupplier(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/units") suspend fun units(): JsonListEnvelope
    @GET("api/v1/business/units/{id}") suspend fun unit(@Path("id") id: Long): JsonObject
    /**
     * Units use the create-with-POST, update-with-PUT command pattern, each with an
     * Idempotency-Key.
     */
    @POST("api/v1/commands/units") suspend fun createUnit(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/units/{id}") suspend fun updateUnit(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/stock-adjustment-options") suspend fun stockAdjustmentOptions(): JsonObject
    /**
     * Stock adjustments post a keyed open map. The options come from stockAdjustmentOptions just
     * above.
     */
    @POST("api/v1/commands/stock-adjustments") suspend fun adjustStock(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @GET("api/v1/business/stock-transfer-options/search") suspend fun stockTransferProductSearch(@Query("q") search: String): JsonListEnvelope
    @GET("api/v1/business/stock-movements") suspend fun stockMovements(): JsonListEnvelope
    @GET("api/v1/business/stock-balances") suspend fun stockBalances(): JsonListEnvelope
    @GET("api/v1/business/stock-transfer-options") suspend fun stockTransferOptions(@Query("compact") compact: Boolean? = null): JsonObject
    /**
     * page, q and type are all optional and left out when null, so a plain call lists transfers
     * without paging or filter values.
     */
    @GET("api/v1/business/stock-transfers") suspend fun stockTransfers(@Query("page") page: Int? = null, @Query("q") search: String? = null, @Query("type") type: Int? = null): JsonListEnvelope
    @GET("api/v1/business/stock-transfers/{id}") suspend fun stockTransfer(@Path("id") id: Long): JsonObject
    @POST("api/v1/commands/stock-transfers") suspend fun createStockTransfer(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    /**
     * The inventory path segment picks the collection. q, page and pageSize are all required and
     * always sent.
     */
    @GET("api/v1/business/{inventory}/search") suspend fun searchInventory(@Path("inventory") inventory: String, @Query("q") query: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int): JsonObject
    /**
     * document picks the collection, and the filter map becomes the query as given.
     */
    @GET("api/v1/business/{document}/search") suspend fun searchDocuments(@Path("document") document: String, @QueryMap filters: Map<String, String?>): JsonObject

    @GET("api/v1/business/warehouses") suspend fun warehouses(): JsonListEnvelope
    /**
     * Warehouses, products and product, customer and supplier definitions all use the keyed
     * POST-create and PUT-update pair.
     */
    @POST("api/v1/commands/warehouses") suspend fun createWarehouse(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/warehouses/{id}") suspend fun updateWarehouse(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @POST("api/v1/commands/products") suspend fun createProduct(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/products/{id}") suspend fun updateProduct(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @POST("api/v1/commands/product-definitions") suspend fun createProductDefinition(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/product-definitions/{id}") suspend fun updateProductDefinition(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/customer-definitions") suspend fun customerDefinitions(): JsonListEnvelope
    @GET("api/v1/business/customer-definitions/{id}") suspend fun customerDefinition(@Path("id") id: Long): JsonObject
    @POST("api/v1/commands/customer-definitions") suspend fun createCustomerDefinition(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/customer-definitions/{id}") suspend fun updateCustomerDefinition(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/supplier-definitions") suspend fun supplierDefinitions(): JsonListEnvelope
    @GET("api/v1/business/supplier-definitions/{id}") suspend fun supplierDefinition(@Path("id") id: Long): JsonObject
    @POST("api/v1/commands/supplier-definitions") suspend fun createSupplierDefinition(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    @PUT("api/v1/commands/supplier-definitions/{id}") suspend fun updateSupplierDefinition(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @GET("api/v1/business/price-lists") suspend fun priceLists(): JsonListEnvelope
    @GET("api/v1/business/price-lists/{id}") suspend fun priceList(@Path("id") id: Long): JsonObject
    @GET("api/v1/business/price-list-options") suspend fun priceListOptions(): JsonObject
    @POST("api/v1/commands/price-lists") suspend fun createPriceList(@Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject
    /**
     * A price version is created under its list id with a key. This interface has no update or
     * delete call for it.
     */
    @POST("api/v1/commands/price-lists/{id}/versions") suspend fun createPriceVersion(@Path("id") id: Long, @Header("Idempotency-Key") key: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    /**
     * date and search are left out when null. The remaining four filters are non-null and always
     * sent, status under the query name "durum", and page is always present.
     */
    @GET("api/v1/business/market-orders") suspend fun marketOrders(
        @Query("date") date: String? = null,
        @Query("q") search: String? = null,
        @Query("durum") status: String,
        @Query("fulfillment") fulfillment: String,
        @Query("delivery") delivery: String,
        @Query("integration") integration: String,
        @Query("page") page: Int
    ): MarketOrderPage
    /**
     * Market order ids are Strings and are percent-encoded into every market-order path.
     */
    @GET("api/v1/business/market-orders/{id}") suspend fun marketOrder(@Path("id") id: String): JsonObject
    @GET("api/v1/business/market-orders/{id}/geliver-label") suspend fun marketGeliverLabel(@Path("id") id: String): JsonObject
    @GET("api/v1/business/market-orders/shipping-carriers") suspend fun marketShippingCarriers(): JsonObject
    /**
     * Shipping posts a string map to a fixed /ship sub-path, while the two methods below put the
     * action in the path.
     */
    @POST("api/v1/business/market-orders/{id}/ship") suspend fun shipMarketOrder(
        @Path("id") id: String,
        @Body request: Map<String, String?>
    ): JsonObject
    /**
     * marketOrderDecision and marketOrderAction post to the same path pattern. Decision takes a
     * string map, while action takes an open map that defaults to empty, which Gson writes as
     * "{}".
     */
    @POST("api/v1/business/market-orders/{id}/{action}") suspend fun marketOrderDecision(@Path("id") id: String, @Path("action") action: String, @Body request: Map<String, String?>): JsonObject
    @POST("api/v1/business/market-orders/{id}/{action}") suspend fun marketOrderAction(@Path("id") id: String, @Path("action") action: String, @Body request: Map<String, @JvmSuppressWildcards Any?> = emptyMap()): JsonObject
    @GET("api/v1/business/reports/market") suspend fun marketReport(@QueryMap options: Map<String, String?>): JsonObject

    /**
     * area is one percent-encoded segment, so these four methods serve every admin area. The form
     * and save calls take caller-built paths, and the save returns AdminSaved.
     */
    @GET("api/v1/admin/{area}") suspend fun adminList(@Path("area") area: String): AdminList
    @GET("api/v1/admin/{area}/{id}") suspend fun adminDetail(@Path("area") area: String, @Path("id") id: Long): AdminDetail
    @GET suspend fun adminForm(@Url path: String): AdminForm
    @POST suspend fun saveAdmin(@Url path: String, @Header("RequestVerificationToken") token: String, @Body body: JsonObject): AdminSaved
}
