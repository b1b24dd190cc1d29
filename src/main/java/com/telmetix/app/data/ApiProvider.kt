/*
 * Holds the process-wide networking and session state: the server base URL, a persistent device
 * id, the cookie jar, one shared OkHttp client and a cached Retrofit service, plus the signed-in
 * user's scope, permissions, modules and name. initialize must run before anything touches the
 * client, cookies or api, because the lazy client reads the cookie jar that initialize creates. A
 * session is filled either from the cached offline copy by restoreOfflineSession or from the
 * server by sessionPermissions, which also saves it. clearSession resets all of it along with
 * WebView cookies and storage. selectTestSystem switches servers only while no scope is held, and
 * drops the cached service so the next api access is built for the new URL.
 */
package com.telmetix.app.data

import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.telmetix.app.MobileWorkspacePolicy
import com.telmetix.app.notifications.MarketPush
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiProvider {
    /**
     * Volatile so that a base URL switched on one thread is seen by callers and interceptors on
     * network threads; DiagnosticHeaderInterceptor compares it with each request's origin.
     */
    @Volatile
    var baseURL: String = "https://fieldsales.example/"
        private set
    /**
     * This is true only when the resolved URL equals the test URL exactly and the test system was
     * chosen (with the "telmetix.server" setting both addresses are the same stand-in).
     */
    val testSystem: Boolean
        get() = baseURL == MobileEnvironmentPolicy.test && environmentPreferences?.getBoolean("testSystem", false) == true

    /**
     * Only the user type "ServiceTechnician" maps to "service"; every other type, including null
     * before sign-in, maps to "mobile".
     */
    val locationArea: String
        get() = if (currentUserType == "ServiceTechnician") "service" else "mobile"
    /**
     * Created once in initialize; the lazy client and both cookie helpers fail if used before
     * then.
     */
    private lateinit var cookieJar: PersistentCookieJar
    /**
     * Holds the testSystem choice; it stays null until initialize, so testSystem reads false
     * before then.
     */
    private var environmentPreferences: SharedPreferences? = null
    var deviceId: String? = null
        private set

    /**
     * Only ever set to a scope that passed isValid, and set to null by clearSession; a null value
     * is what selectTestSystem requires.
     */
    @Volatile
    var currentScope: MobileSessionScope? = null
        private set

    private var mobileContext: Context? = null
    /**
     * Cached Retrofit service for the current baseURL; selectTestSystem resets it to null when the
     * URL changes.
     */
    private var service: KobiSalesApi? = null
    val fieldModules = MutableStateFlow(FieldModuleFeatures())
    var currentPermissions: Set<String> = emptySet()
        private set
    var currentWebAccessEnabled: Boolean = false
        private set
    var currentUserType: String? = null
        private set
    var currentFullName: String = ""
        private set

    /**
     * Notice for the UI set by restoreFieldSession; clearSession resets it.
     */
    var recoveryMessage: String? = null

    /** The app's preferences file of that name; null before initialize. */
    fun preferences(name: String): android.content.SharedPreferences? = mobileContext?.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Synchronized
    fun initialize(context: Context) {
        MobileUsagePolicy.initialize(context)
        mobileContext = context.applicationContext
        MobileDiagnostics.initialize(context.applicationContext)
        val identity = context.getSharedPreferences("mobile-device-identity", Context.MODE_PRIVATE)
        // A missing id is generated once as "android:" plus the UUID's 32 hex digits with dashes
        // removed, then written with a synchronous commit; check throws if that write fails, so a
        // new id is never used unsaved.
        deviceId = identity.getString("id", null) ?: "android:${UUID.randomUUID().toString().replace("-", "")}"
            .also { check(identity.edit().putString("id", it).commit()) }
        ServiceWorkOutbox.initializeContinuations(context)
        runCatching { FieldDayStore.initialize(context.applicationContext) }
        // Repeated initialize calls keep the existing cookie jar and the already resolved base
        // URL.
        if (!::cookieJar.isInitialized) {
            cookieJar = PersistentCookieJar(context.applicationContext)
            environmentPreferences = context.getSharedPreferences(
                "mobile-environment",
                Context.MODE_PRIVATE
            )
            // The stored choice is passed as null when the key was never written, so the policy
            // can tell "no choice yet" apart from an explicit false.
            baseURL = MobileEnvironmentPolicy.resolve(
                environmentPreferences?.let {
                    if (it.contains("testSystem")) {
                        it.getBoolean("testSystem", false)
                    } else {
                        null
                    }
                },
                // The system property "telmetix.server" points runs on this machine at the server stand-in.
                System.getProperty("telmetix.server") ?: "https://fieldsales.example/"
            )
        }
    }

    /**
     * Both cookie helpers work on the cookies stored for the current baseURL and need initialize
     * to have run.
     */
    fun managementCookies(): List<String> =
        cookieJar.loadForRequest(baseURL.toHttpUrl()).map { it.toString() }

    fun syncManagementCookies(header: String) {
        cookieJar.updateWebValues(baseURL.toHttpUrl(), header)
    }

    fun selectTestSystem(enabled: Boolean) {
        // Throws IllegalStateException while a session scope is active.
        check(currentScope == null) { "Ortam yalnız giriş ekranında değiştirilebilir." }
        // Pending calls are cancelled and the session cleared before the URL changes, so no
        // response from the old server is written into the new server's state.
        client.dispatcher.cancelAll()
        clearSession()
        baseURL = MobileEnvironmentPolicy.resolve(
            enabled,
            "https://fieldsales.example/"
        )
        // Dropping the cached service makes the next api access build a Retrofit instance on the
        // new baseURL.
        service = null
        environmentPreferences?.edit()?.putBoolean("testSystem", enabled)?.apply()
    }

    /**
     * Returns null without setting ApiProvider's session fields when no cached session exists for
     * this base URL, the cached mode is Online, the user type requires online use, or the cached
     * scope is missing or invalid.
     */
    fun restoreOfflineSession(): Set<String>? {
        val cached = runCatching { FieldDayStore.get().session(baseURL) }.getOrNull() ?: return null
        if (MobileUsageMode.parse(cached.mobileUsageMode) == MobileUsageMode.Online ||
            MobileUsagePolicy.requiresOnline(cached.user.userType, cached.user.webAccessEnabled)) return null
        MobileUsagePolicy.apply(cached.mobileUsageMode, baseURL, cached.scope, false)
        currentScope = cached.scope?.takeIf { it.isValid() } ?: return null
        currentUserType = cached.user.userType
        currentWebAccessEnabled = cached.user.webAccessEnabled
        currentFullName = cached.user.fullName?.trim().orEmpty()
        fieldModules.value = cached.features ?: FieldModuleFeatures()
        // Permissions are derived from the modules just assigned, so fieldModules must be set
        // first.
        currentPermissions = fieldModules.value.effectivePermissions(
            cached.user.userType,
            cached.permissions
        )
        return currentPermissions
    }

    /**
     * Fetches the session from the server, applies its usage mode, replaces every session field
     * and saves the envelope for a later offline restore; a failed save is ignored.
     */
    suspend fun sessionPermissions(): Set<String> {
        val envelope = SessionRequestPolicy.await { api.session() }
        MobileUsagePolicy.apply(
            envelope.mobileUsageMode,
            baseURL,
            envelope.scope,
            MobileUsagePolicy.requiresOnline(envelope.user.userType, envelope.user.webAccessEnabled)
        )
        fieldModules.value = envelope.features ?: FieldModuleFeatures()
        currentPermissions = fieldModules.value.effectivePermissions(
            envelope.user.userType,
            envelope.permissions
        )
        currentUserType = envelope.user.userType
        currentWebAccessEnabled = envelope.user.webAccessEnabled
        currentFullName = envelope.user.fullName?.trim().orEmpty()
        // An invalid scope is stored as null, leaving the app in the state selectTestSystem
        // accepts.
        currentScope = envelope.scope?.takeIf { it.isValid() }
        runCatching { FieldDayStore.get().saveSession(baseURL, envelope) }
        return currentPermissions
    }

    /**
     * Runs only in a non-online mode with a scope and day-management rights. Local unsent work is
     * counted before the server call, then the server's day state is either kept aside, stored as
     * status only, or restored as a full bundle.
     */
    suspend fun restoreFieldSession() {
        if (MobileUsagePolicy.online) return
        val activeScope = currentScope ?: return
        if (!MobileWorkspacePolicy.canManageDay(currentUserType, currentPermissions)) return
        val activeBaseUrl = baseURL
        val store = FieldDayStore.get()
        val context = checkNotNull(mobileContext)
        val partition = ServiceWorkOutbox.partition(activeBaseUrl, activeScope)
        // For example, a command with ack false and no superseded flag counts as local work, while
        // one marked superseded true does not.
        val hasLocalWork = SalesFieldStore.commands(activeBaseUrl, activeScope)
                .any { it["ack"]?.asBoolean != true && it["superseded"]?.asBoolean != true } ||
            store.pendingCount(activeBaseUrl, activeScope) > 0 ||
            store.offlineVisits(activeBaseUrl, activeScope).any { it["ack"]?.asBoolean != true } ||
            ServiceMediaOutbox.secure(context).list(partition).isNotEmpty() ||
            ServiceMediaOutbox.secure(context).recoverable(partition).isNotEmpty() ||
            ServiceWorkOutbox.secure(context).list(partition).isNotEmpty() ||
            ServiceVisitOutbox.secure(context).list(partition).isNotEmpty() ||
            ServiceCustomerContactStore.secure(context)
                .pending(activeBaseUrl, activeScope).isNotEmpty()
        val resumed = api.resumeFieldDay()
        // Throws if baseURL or the scope changed while the server call was running, so a stale
        // answer is never applied to another session.
        check(
            baseURL == activeBaseUrl &&
                currentScope == activeScope
        )
        // The server reports the same device, so the local records are kept as they are and
        // nothing from the server is applied.
        if (hasLocalWork && resumed["sameDevice"]?.asBoolean == true) {
            recoveryMessage = "Bu cihazdaki gönderilmemiş kayıtlar korundu; kaldığınız yerden devam ediliyor."
            return
        }
        // Local work from a different device context is set aside by ServiceWorkOutbox before
        // server data replaces it.
        if (hasLocalWork) ServiceWorkOutbox.preserveAndContinue(
            activeBaseUrl,
            activeScope
        )
        // In Offline mode only the server's status object is stored; the saved data package is
        // left untouched.
        if (MobileUsagePolicy.mode.value == MobileUsageMode.Offline) {
            resumed.getAsJsonObject("status")?.let {
                store.status(activeBaseUrl, activeScope, it)
            }
            recoveryMessage = "Offline mod: kayıtlı veri paketi korundu. Yeni web verilerini Veri al ile uygulayabilirsiniz."
            return
        }
        // Otherwise the full server bundle replaces local state, filtered by currentPermissions.
        store.restoreBundle(
            activeBaseUrl,
            activeScope,
            currentPermissions,
            resumed
        )
        // The notice differs by whether preserved records now exist, which tells the user if
        // earlier unsent records were kept separately.
        recoveryMessage = if (ServiceWorkOutbox.hasPreservedRecords(activeBaseUrl, activeScope)) {
            "Sunucudaki son durumdan devam ediliyor. Bu cihazın önceki gönderilmemiş kayıtları ayrıca korundu; otomatik olarak birleştirilmedi."
        } else {
            "Sunucuya kaydedilmiş son durum yüklendi. Önceki cihazdaki gönderilmemiş kayıtlar o cihazda korunur."
        }
    }

    fun clearSession() {
        MarketPush.clearBadge()
        // The client is lazy and needs the cookie jar, so it is only touched once initialize has
        // created the jar.
        if (::cookieJar.isInitialized) client.dispatcher.cancelAll()
        runCatching { FieldDayStore.get().clearSession(baseURL) }
        currentScope = null
        currentPermissions = emptySet()
        fieldModules.value = FieldModuleFeatures()
        currentWebAccessEnabled = false
        currentUserType = null
        currentFullName = ""
        // A recovery notice belongs to the session it was made for.
        recoveryMessage = null
        // WebView cookies and web storage are wiped too, so no web page keeps the old user's
        // session.
        CookieManager.getInstance().removeAllCookies(null)
        WebStorage.getInstance().deleteAllData()
        if (::cookieJar.isInitialized) cookieJar.clear()
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(Interceptor { chain ->
                val authentic = try {
                    ExistingBusinessTransport.intercept(chain.request())
                } catch (failure: Exception) {
                    // IO failures propagate unchanged; any other exception becomes the transport's
                    // failure result for this request.
                    if (failure is IOException) throw failure
                    ExistingBusinessTransport.failure(chain.request())
                }
                // With automatic sending off, field writes not answered locally are refused
                if (authentic == null && !MobileUsagePolicy.autoSend &&
                    chain.request().method !in setOf("GET", "HEAD") &&
                    (chain.request().url.encodedPath.startsWith("/api/v1/commands/") ||
                        chain.request().url.encodedPath.startsWith("/api/v1/service/") ||
                        chain.request().url.encodedPath.startsWith("/api/v1/sales-field/")) &&
                    !chain.request().url.encodedPath.matches(
                        Regex("^/api/v1/service/tickets/[0-9]+/customer-approval/(sms|verify)$")
                    ) &&
                    !chain.request().url.encodedPath.matches(
                        Regex("^/api/v1/sales-field/vehicle-loads/[0-9]+/decision$")
                    ) &&
                    !chain.request().url.encodedPath.endsWith("/download") &&
                    !chain.request().url.encodedPath.endsWith("/resume") &&
                    !chain.request().url.encodedPath.endsWith("/transfer-confirmed") &&
                    chain.request().url.encodedPath !=
                    "/api/v1/service/field-days/synchronization-confirmed"
                ) throw IOException(
                    "Offline modda otomatik gönderim kapalı. Veri gönder işlemini kullanın."
                )
                // A local answer is returned without contacting the server.
                authentic ?: chain.proceed(chain.request())
            })
            .addInterceptor(DiagnosticHeaderInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .callTimeout(150, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Derived from the shared client, so it keeps its interceptors and cookie jar, but allows 240
     * seconds per call and never retries on connection failure.
     */
    internal fun socialImageClient(): OkHttpClient = client.newBuilder()
        .readTimeout(240, TimeUnit.SECONDS)
        .callTimeout(240, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    val api: KobiSalesApi
        get() {
            // Reuses the cached service until selectTestSystem clears it.
            service?.let { return it }

            return Retrofit.Builder()
                .baseUrl(baseURL)
                .client(client)
                .addConverterFactory(DiagnosticConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(KobiSalesApi::class.java)
                .also { service = it }
        }
}
