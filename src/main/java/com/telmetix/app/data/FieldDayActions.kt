package com.telmetix.app.data

import android.content.Context
import com.telmetix.app.ServiceLocationTracking
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Every flag defaults to false, so omitted flags read as unset.
 */
data class FieldDayActions(
    val download: Boolean = false,
    val start: Boolean = false,
    val end: Boolean = false,
    val send: Boolean = false,
    val completed: Boolean = false
) {
    /** What a "Veri gönder" run reports back; summary is the notes' part of the message, if any. */
    class Synchronization(val summary: String?)

    /** The field-day panel's actions: send the device's records, start and end the day. */
    companion object {
        suspend fun synchronize(context: Context, base: String, scope: MobileSessionScope, includeNotes: Boolean, progress: (Int) -> Unit): Synchronization {
            val permissions = ApiProvider.currentPermissions
            val store = FieldDayStore.get()
            // An open day with a download (Offline or Hybrid) runs the full synchronization: send, a fresh package, the
            // web's decisions and its confirmation; an ended day is sent and its transfer confirmed.
            if (!MobileUsagePolicy.online && store.openDay(base, scope) != null && store.bundle(base, scope, permissions)?.has("downloadOperationId") == true) {
                FieldSync.synchronize(context, base, scope, permissions, progress)
            } else FieldSync.sendAndConfirm(context, base, scope, permissions, progress)
            return Synchronization(null)
        }

        fun noteSummaryMessage(summary: String?): String = summary?.let { " $it" }.orEmpty()

        suspend fun startDay(context: Context, store: FieldDayStore?, base: String, scope: MobileSessionScope, permissions: Set<String>, kilometers: BigDecimal) {
            // Offline start needs the day's data already cached for these permissions.
            if (!MobileUsagePolicy.online && (store == null || !store.dataReady(base, scope, permissions))) {
                error("Önce günlük saha verilerini alın.")
            }
            store?.startingKilometers(base, scope)?.let { if (kilometers < it) error("Başlangıç KM son bitiş KM’sinden küçük olamaz.") }
            save(context, checkNotNull(store), base, scope, kilometers, end = false)
        }

        suspend fun endDay(context: Context, store: FieldDayStore?, base: String, scope: MobileSessionScope, permissions: Set<String>, kilometers: BigDecimal) {
            val startKm = store?.openDay(base, scope)?.get("startKilometers")?.asBigDecimal
            if (store == null || startKm == null || kilometers < startKm) error("Bitiş KM başlangıçtan küçük olamaz.")
            if (ApiProvider.currentUserType == "SalesRepresentative" && SalesFieldStore.activeVisit(base, scope, permissions) != null) {
                error("Önce açık müşteri ziyaretini bitirin.")
            }
            if (ServiceVisitOutbox.secure(context).list(ServiceWorkOutbox.partition(base, scope)).isNotEmpty()) error("Önce bekleyen ziyaret kaydını gönderin.")
            try {
                store.activeVisit(base, scope, ApiProvider.api.currentServiceVisit().get("visit")?.takeUnless { it.isJsonNull }?.asJsonObject)
            } catch (error: Exception) {
                if (error is CancellationException && error !is TimeoutCancellationException) throw error
            }
            val activeVisit = store.activeVisit(base, scope) ?: store.bundle(base, scope, permissions)?.get("current")
            if (activeVisit != null && !activeVisit.isJsonNull) error("Önce açık ziyareti kapatın.")
            save(context, store, base, scope, kilometers, end = true)
        }

        // The day is saved on the device before any network call; outside Offline mode it is sent
        // at once, and a failed send leaves it for "Veri gönder".
        private suspend fun save(context: Context, store: FieldDayStore, base: String, scope: MobileSessionScope, kilometers: BigDecimal, end: Boolean) {
            val location = ServiceLocationTracking.captureForVisit(context)
            check(ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
            if (end) store.saveOpenEnd(base, scope, kilometers, location) else store.saveOpenStart(base, scope, kilometers, location)
            if (MobileUsagePolicy.mode.value == MobileUsageMode.Offline) return
            try {
                store.flush(base, scope)
                store.status(base, scope, ApiProvider.api.fieldDayStatus())
            } catch (error: Exception) {
                if (error is CancellationException && error !is TimeoutCancellationException) throw error
            }
        }
    }
}
