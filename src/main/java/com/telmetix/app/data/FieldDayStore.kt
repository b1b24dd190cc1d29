package com.telmetix.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.HttpException

/**
 * The field day kept on the device, per server and account: the day's start and end records until
 * the server has them, the downloaded data bundle, the server's day status, offline visit drafts,
 * the open visit and the business documents other stores keep here. Values are JSON texts in one
 * preferences file, encrypted on the device.
 */
class FieldDayStore internal constructor(private val preferences: SharedPreferences) {
    private val gson = Gson()

    private fun partition(base: String, scope: MobileSessionScope) =
        "$base|${scope.tenantId}|${scope.branchId}|${scope.userId.lowercase()}"

    private fun read(key: String): JsonElement? =
        preferences.getString(key, null)?.let { JsonParser.parseString(it) }

    private fun write(key: String, value: JsonElement?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(key) else editor.putString(key, value.toString())
        check(editor.commit()) { "Saha kaydı cihazda saklanamadı." }
    }

    private fun readObject(base: String, scope: MobileSessionScope, name: String): JsonObject? =
        read("${partition(base, scope)}|$name")?.takeIf { it.isJsonObject }?.asJsonObject

    private fun writeObject(base: String, scope: MobileSessionScope, name: String, value: JsonElement?) =
        write("${partition(base, scope)}|$name", value)

    // Session cached for an offline start, one per server.
    @Synchronized fun session(base: String): SessionEnvelope? =
        preferences.getString("session|$base", null)?.let { gson.fromJson(it, SessionEnvelope::class.java) }

    @Synchronized fun saveSession(base: String, envelope: SessionEnvelope) {
        check(preferences.edit().putString("session|$base", gson.toJson(envelope)).commit())
    }

    @Synchronized fun clearSession(base: String) {
        check(preferences.edit().remove("session|$base").commit())
    }

    // The server's last field day status.
    @Synchronized fun status(base: String, scope: MobileSessionScope): JsonObject? = readObject(base, scope, "status")

    @Synchronized fun status(base: String, scope: MobileSessionScope, status: JsonObject) {
        writeObject(base, scope, "status", status)
        revision.value++
    }

    fun enabled(base: String, scope: MobileSessionScope): Boolean =
        status(base, scope)?.get("enabled")?.takeIf { it.isJsonPrimitive }?.asBoolean == true

    /**
     * The device's own day record wins; without one the day the server reports is used.
     */
    @Synchronized fun day(base: String, scope: MobileSessionScope): JsonObject? =
        readObject(base, scope, "day") ?: status(base, scope)?.get("day")?.takeIf { it.isJsonObject }?.asJsonObject

    /** The day when it is started and not ended. */
    fun openDay(base: String, scope: MobileSessionScope): JsonObject? =
        day(base, scope)?.takeIf { it["endedAtUtc"] == null || it["endedAtUtc"].isJsonNull }

    /** The start operation of the open day, which a new visit is linked to. */
    fun requireVisit(base: String, scope: MobileSessionScope): String =
        checkNotNull(openDay(base, scope)?.get("startOperationId")?.asString) { "Önce güne başlayın." }

    /** The kilometres the next day starts from: the last day's end. */
    fun startingKilometers(base: String, scope: MobileSessionScope): BigDecimal? =
        day(base, scope)?.get("endKilometers")?.takeUnless { it.isJsonNull }?.asBigDecimal

    @Synchronized fun saveOpenStart(base: String, scope: MobileSessionScope, kilometers: BigDecimal, location: Map<String, Any?>) {
        check(openDay(base, scope) == null) { "Gün zaten açık." }
        // The previous day's records are kept until the server has them.
        check(pendingCount(base, scope) == 0) { "Önce bekleyen gün kayıtlarını gönderin." }
        writeObject(base, scope, "day", JsonObject().apply {
            addProperty("workDate", today())
            addProperty("startOperationId", UUID.randomUUID().toString())
            addProperty("startKilometers", kilometers)
            add("startLocation", gson.toJsonTree(location))
            addProperty("startedAtUtc", Instant.now().toString())
            addProperty("startSent", false)
            startingKilometers(base, scope)?.let { addProperty("previousEndKilometers", it) }
        })
        revision.value++
    }

    @Synchronized fun saveOpenEnd(base: String, scope: MobileSessionScope, kilometers: BigDecimal, location: Map<String, Any?>) {
        val day = checkNotNull(openDay(base, scope)) { "Açık gün yok." }.deepCopy()
        day.addProperty("endOperationId", UUID.randomUUID().toString())
        day.addProperty("endKilometers", kilometers)
        day.add("endLocation", gson.toJsonTree(location))
        day.addProperty("endedAtUtc", Instant.now().toString())
        day.addProperty("endSent", false)
        writeObject(base, scope, "day", day)
        revision.value++
    }

    /** The day's start or end, as the panel hands it over: the location as a JSON object. */
    fun enqueue(base: String, scope: MobileSessionScope, kilometers: BigDecimal, location: JsonObject, end: Boolean) {
        val fields: Map<String, Any?> = location.entrySet().associate { (key, value) -> key to gson.fromJson(value, Any::class.java) }
        if (end) saveOpenEnd(base, scope, kilometers, fields) else saveOpenStart(base, scope, kilometers, fields)
    }

    /** Day records (start, end) the server has not received yet. */
    fun pendingCount(base: String, scope: MobileSessionScope): Int =
        readObject(base, scope, "day")?.let { day ->
            listOf("startSent", "endSent").count { day.has(it) && day[it].asBoolean.not() }
        } ?: 0

    /**
     * Sends the unsent start, then the unsent end, each with its own operation id, so a resend
     * after a lost reply is the same record.
     */
    suspend fun flush(base: String, scope: MobileSessionScope) {
        for (step in listOf("start", "end")) {
            val day = synchronized(this) { readObject(base, scope, "day") } ?: return
            if (!day.has("${step}Sent") || day["${step}Sent"].asBoolean) continue
            val body = JsonObject().apply {
                add("operationId", day["${step}OperationId"])
                add("workDate", day["workDate"])
                add("kilometers", day["${step}Kilometers"])
                add("location", day["${step}Location"])
                add("atUtc", day[if (step == "start") "startedAtUtc" else "endedAtUtc"])
                if (step == "end") add("startOperationId", day["startOperationId"])
            }
            if (step == "start") ApiProvider.api.startFieldDay(body) else ApiProvider.api.endFieldDay(body)
            synchronized(this) {
                val stored = readObject(base, scope, "day") ?: return
                if (stored["${step}OperationId"] != day["${step}OperationId"]) return
                stored.addProperty("${step}Sent", true)
                writeObject(base, scope, "day", stored)
            }
            revision.value++
        }
    }

    /** The day has ended but the server has not confirmed its transfer yet. */
    fun sendRequired(base: String, scope: MobileSessionScope): Boolean =
        day(base, scope)?.let { it.has("endOperationId") && !transferConfirmed(base, scope, it) } == true

    @Synchronized fun confirmSend(base: String, scope: MobileSessionScope, endOperationId: String) {
        writeObject(base, scope, "confirmedEnd", JsonParser.parseString(gson.toJson(endOperationId)))
        revision.value++
    }

    fun transferConfirmed(base: String, scope: MobileSessionScope, day: JsonObject): Boolean =
        day["endOperationId"]?.takeUnless { it.isJsonNull }?.asString?.let { it == confirmedEnd(base, scope) } == true

    @Synchronized private fun confirmedEnd(base: String, scope: MobileSessionScope): String? =
        read("${partition(base, scope)}|confirmedEnd")?.takeIf { it.isJsonPrimitive }?.asString

    fun stockReturnAllowed(base: String, scope: MobileSessionScope): Boolean {
        val day = day(base, scope)
        return VehicleStockReturnPolicy.allowed(
            open = openDay(base, scope) != null,
            closedEnd = day?.get("endOperationId")?.takeUnless { it.isJsonNull }?.asString,
            confirmedEnd = confirmedEnd(base, scope),
            preparedEnd = status(base, scope)?.get("preparedEndOperationId")?.takeIf { it.isJsonPrimitive }?.asString,
        )
    }

    // The downloaded data bundle, usable only for the permissions it was downloaded with.
    @Synchronized fun bundle(base: String, scope: MobileSessionScope, permissions: Set<String>): JsonObject? =
        readObject(base, scope, "bundle")?.takeIf { it["permissions"]?.asString == permissions.sorted().joinToString(",") }
            ?.getAsJsonObject("data")

    /** One part of the bundle, such as "work", "history" or "ticket-12". */
    fun readKind(base: String, scope: MobileSessionScope, permissions: Set<String>, kind: String): JsonElement? =
        bundle(base, scope, permissions)?.get(kind)?.takeUnless { it.isJsonNull }

    /** Which stored bundle this is; a new download or synchronization changes it. */
    @Synchronized fun identity(base: String, scope: MobileSessionScope): String =
        readObject(base, scope, "bundle")?.get("identity")?.asString.orEmpty()

    /**
     * A new download makes the data ready for today; a [synchronized] update of the same bundle
     * keeps the day it was made ready for.
     */
    @Synchronized fun saveBundle(base: String, scope: MobileSessionScope, permissions: Set<String>, payload: JsonObject, synchronized: Boolean = false) {
        val readyDate = if (synchronized) readObject(base, scope, "bundle")?.get("readyDate") else null
        writeObject(base, scope, "bundle", JsonObject().apply {
            addProperty("permissions", permissions.sorted().joinToString(","))
            addProperty("identity", UUID.randomUUID().toString())
            add("readyDate", readyDate ?: JsonParser.parseString(gson.toJson(today())))
            add("data", payload)
        })
        if (!synchronized) writeObject(base, scope, "downloadRequest", null)
        // The rep's reservation of document numbers, which sales and collections saved outside Online mode take.
        payload["salesFieldNumberRanges"]?.takeIf { it.isJsonObject }?.let { businessDurable(base, scope, "sales-field-number-ranges", it.asJsonObject) }
        revision.value++
    }

    /** After a session recovery: the server's status, day and bundle replace the device's. */
    @Synchronized fun restoreBundle(base: String, scope: MobileSessionScope, permissions: Set<String>, resumed: JsonObject) {
        resumed["status"]?.takeIf { it.isJsonObject }?.let { writeObject(base, scope, "status", it) }
        resumed["day"]?.takeIf { it.isJsonObject }?.let { writeObject(base, scope, "day", it) }
        resumed["bundle"]?.takeIf { it.isJsonObject }?.let { saveBundle(base, scope, permissions, it.asJsonObject) }
        revision.value++
    }

    /** Pulls the changes to the stored bundle and saves them if the session is unchanged. */
    suspend fun synchronize(base: String, scope: MobileSessionScope, permissions: Set<String>) {
        val before = identity(base, scope)
        val bundle = checkNotNull(bundle(base, scope, permissions)) { "Önce Veri al işlemini tamamlayın." }
        val updated = ApiProvider.api.fieldDaySync(bundle["downloadOperationId"].asString, bundle["revision"]?.takeUnless { it.isJsonNull }?.asString)
        verifyAndSave(base, scope, before, permissions, updated)
    }

    suspend fun refresh(base: String, scope: MobileSessionScope, permissions: Set<String>) {
        if (bundle(base, scope, permissions) != null) synchronize(base, scope, permissions)
    }

    /** The data bundle covers today and was taken, or accepted from the cache, today. */
    fun dataReady(base: String, scope: MobileSessionScope, permissions: Set<String>): Boolean {
        val bundle = bundle(base, scope, permissions) ?: return false
        val stored = synchronized(this) { readObject(base, scope, "bundle") }
        return stored?.get("readyDate")?.asString == today() && covers(bundle)
    }

    private fun covers(bundle: JsonObject) =
        bundle["until"]?.takeIf { it.isJsonPrimitive }?.asString?.let { today() <= it } ?: true

    /** Server unreachable: the stored bundle is used for today while it still covers today. */
    @Synchronized fun acceptCachedData(base: String, scope: MobileSessionScope, permissions: Set<String>) {
        val bundle = checkNotNull(bundle(base, scope, permissions)) { "Kayıtlı saha paketi yok." }
        check(covers(bundle)) { "Kayıtlı saha paketinin süresi dolmuş." }
        val stored = checkNotNull(readObject(base, scope, "bundle"))
        stored.addProperty("readyDate", today())
        writeObject(base, scope, "bundle", stored)
        revision.value++
    }

    fun visitsAvailable(base: String, scope: MobileSessionScope, permissions: Set<String>): Boolean =
        openDay(base, scope) != null && dataReady(base, scope, permissions)

    // The daily download prompt is shown once a day while the data is not ready.
    @Synchronized fun prompted(base: String, scope: MobileSessionScope, date: String) {
        writeObject(base, scope, "prompted", JsonParser.parseString(gson.toJson(date)))
    }

    fun needsPrompt(base: String, scope: MobileSessionScope): Boolean {
        val prompted = synchronized(this) { read("${partition(base, scope)}|prompted") }?.asString
        val readyDate = synchronized(this) { readObject(base, scope, "bundle") }?.get("readyDate")?.asString
        return prompted != today() && readyDate != today()
    }

    /**
     * The download request names its operation id, so a retried download with the same code is
     * the same request; it is kept until a bundle is saved or the server refuses it.
     */
    @Synchronized fun downloadRequest(base: String, scope: MobileSessionScope, code: String): JsonObject {
        val stored = readObject(base, scope, "downloadRequest")?.takeIf { it["code"]?.asString == code }
        if (stored != null) return stored
        return JsonObject().apply {
            addProperty("operationId", UUID.randomUUID().toString())
            addProperty("code", code)
            addProperty("workDate", today())
        }.also { writeObject(base, scope, "downloadRequest", it) }
    }

    @Synchronized fun resetDownloadRequest(base: String, scope: MobileSessionScope) =
        writeObject(base, scope, "downloadRequest", null)

    /** The open visit; JSON null once it is closed, null when none was ever recorded. */
    @Synchronized fun activeVisit(base: String, scope: MobileSessionScope): JsonElement? =
        read("${partition(base, scope)}|activeVisit")

    @Synchronized fun activeVisit(base: String, scope: MobileSessionScope, visit: JsonObject?) {
        writeObject(base, scope, "activeVisit", visit ?: JsonNull.INSTANCE)
        revision.value++
    }

    // Offline visit drafts, each kept under its operation id; a resolved one stays in the history.
    @Synchronized fun offlineVisitHistory(base: String, scope: MobileSessionScope): List<JsonObject> =
        read("${partition(base, scope)}|offlineVisits")?.asJsonArray?.map { it.asJsonObject }.orEmpty()

    fun offlineVisits(base: String, scope: MobileSessionScope): List<JsonObject> =
        offlineVisitHistory(base, scope).filterNot { it.has("evidenceResolution") }

    @Synchronized fun saveOfflineVisit(base: String, scope: MobileSessionScope, draft: JsonObject) {
        val rows = offlineVisitHistory(base, scope).filterNot { it["operationId"] == draft["operationId"] }
        writeObject(base, scope, "offlineVisits", JsonArray().apply { (rows + draft.deepCopy()).forEach { add(it) } })
        revision.value++
    }

    // Documents other stores keep here by kind; the durable ones are kept apart.
    @Synchronized fun business(base: String, scope: MobileSessionScope, kind: String): JsonObject? =
        businessPartition(partition(base, scope), kind)

    @Synchronized fun business(base: String, scope: MobileSessionScope, kind: String, value: JsonObject) =
        businessPartition(partition(base, scope), kind, value)

    @Synchronized fun businessDurable(base: String, scope: MobileSessionScope, kind: String): JsonObject? =
        businessPartition(partition(base, scope), "durable|$kind")

    @Synchronized fun businessDurable(base: String, scope: MobileSessionScope, kind: String, value: JsonObject) =
        businessPartition(partition(base, scope), "durable|$kind", value)

    @Synchronized fun businessPartition(partition: String, kind: String): JsonObject? =
        read("$partition|business|$kind")?.takeIf { it.isJsonObject }?.asJsonObject

    @Synchronized fun businessPartition(partition: String, kind: String, value: JsonObject) =
        write("$partition|business|$kind", value)

    companion object {
        private var instance: FieldDayStore? = null
        /** Bumped on every change the field screens show. */
        val revision = MutableStateFlow(0L)
        /** Bumped when the server's data package changes. */
        val packageRevision = MutableStateFlow(0)

        @Synchronized fun initialize(context: Context) {
            if (instance != null) return
            instance = FieldDayStore(EncryptedSharedPreferences.create(
                context.applicationContext,
                "secure_field_day",
                MasterKey.Builder(context.applicationContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ))
        }

        @Synchronized fun get(): FieldDayStore = checkNotNull(instance) { "Saha kayıtları açılamadı." }

        /** Today in Turkey, as yyyy-MM-dd. */
        fun today(): String = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()

        /** The server can't be reached now: no connection or a server fault. */
        fun unavailable(error: Throwable): Boolean =
            error is IOException || (error as? HttpException)?.code()?.let { it in 500..599 } == true

        /** A comma is read as the decimal point; negative or other text is refused. */
        fun parseKm(text: String): BigDecimal =
            text.trim().replace(',', '.').toBigDecimalOrNull()?.takeIf { it.signum() >= 0 }
                ?: throw IllegalArgumentException("Geçerli bir KM girin.")

        fun startLabel(): String = "Güne başla"

        /** Outside the service workspace changes are free; inside they need the day's readiness. */
        fun serviceChangesAllowed(serviceWorkspace: Boolean, online: Boolean, readiness: Boolean): Boolean =
            !serviceWorkspace || (online && readiness)
    }
}
