/*
 * Handles a click on the field-day start or end button by launching a coroutine that checks the
 * typed kilometers and the day's preconditions, captures location and saves the day record on the
 * device before trying to send it. The busy and message states are shared with the UI: busy is set
 * before launch and cleared in finally, and the message is reset and then rewritten at each
 * outcome. Failed checks throw IllegalStateException, whose message becomes the shown message.
 * Coroutine cancellation is rethrown, while timeouts count as ordinary failures.
 */
package com.telmetix.app

import android.content.Context
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.ServiceVisitOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Günlük saha başlat/bitir butonu: KM ve konumu doğrulayıp gün kaydını cihazda saklar, çevrimiçiyse gönderir. */
private class FieldDayPanelClick(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val busyState: androidx.compose.runtime.MutableState<Boolean>,
    private val messageState: androidx.compose.runtime.MutableState<String?>,
    private val end: Boolean,
    private val store: FieldDayStore?,
    private val base: String,
    private val scope: MobileSessionScope,
    private val permissions: Set<String>,
    private val context: Context,
    private val onDayEnded: () -> Unit,
    private val kmState: androidx.compose.runtime.MutableState<String>,
    private val dialogState: androidx.compose.runtime.MutableState<Boolean?>
) : () -> Unit {
    /**
     * Busy and message are set synchronously, before the coroutine starts, so the UI reacts to the
     * click at once.
     */
    override fun invoke () {
                            busyState.value = true
                            messageState.value = null
                            coroutineScope.launch {
                                try {
                                    // Any exception thrown by parseKm reaches the outer catch, and
                                    // its message is shown.
                                    val km = FieldDayStore.parseKm(kmState.value)
                                    if (end) {
                                        val open = store?.openDay(base, scope)
                                        val startKm = open?.get("startKilometers")?.asBigDecimal
                                        // Ending needs an open day with a start value: with
                                        // startKilometers 1200, typing 1150 throws, while 1250
                                        // passes. A missing store or open day also gives this KM
                                        // message.
                                        if (store == null || open == null || startKm == null || km < startKm) {
                                            throw IllegalStateException("Bitiş KM başlangıçtan küçük olamaz.")
                                        }
                                    }
                                    if (!end) {
                                        // When online this check is skipped. When offline,
                                        // starting needs the store to report the day's data as
                                        // ready for these permissions.
                                        if (!MobileUsagePolicy.online && (store == null || !store.dataReady(base, scope, permissions))) {
                                            throw IllegalStateException("Önce günlük saha verilerini alın.")
                                        }
                                        val cachedStart = store?.startingKilometers(base, scope)
                                        // A null cached start value skips the check. Otherwise a
                                        // start below it (for example 980 against 1000) is
                                        // rejected.
                                        if (cachedStart != null && km < cachedStart) {
                                            throw IllegalStateException("Başlangıç KM son bitiş KM’sinden küçük olamaz.")
                                        }
                                    }
                                    // The open customer visit only blocks ending for the
                                    // SalesRepresentative user type.
                                    if (end && ApiProvider.currentUserType == "SalesRepresentative" &&
                                        SalesFieldStore.activeVisit(base, scope, permissions) != null) {
                                        throw IllegalStateException("Önce açık müşteri ziyaretini bitirin.")
                                    }
                                    if (end && ServiceVisitOutbox.secure(context).list(ServiceWorkOutbox.partition(base, scope)).isNotEmpty()) {
                                        throw IllegalStateException("Önce bekleyen ziyaret kaydını gönderin.")
                                    }
                                    if (end) {
                                        // Refreshing the current visit is best effort. A failed
                                        // request leaves the store's cached visit, which is
                                        // checked below.
                                        try {
                                            val visitResponse = ApiProvider.api.currentServiceVisit()
                                            val visit = visitResponse.get("visit")?.takeUnless { it.isJsonNull }?.asJsonObject
                                            store?.activeVisit(base, scope, visit)
                                        } catch (error: Exception) {
                                            // TimeoutCancellationException is a subtype of
                                            // CancellationException, so it is excluded here to
                                            // count as a plain fetch failure.
                                            if (error is CancellationException && error !is TimeoutCancellationException) throw error
                                        }
                                    }
                                    val activeBundle = if (!end) null else store?.bundle(base, scope, permissions)
                                    // When ending, the stored active visit comes first, then the
                                    // bundle's "current" entry. When starting, both are null, so
                                    // no visit check runs.
                                    val activeVisit = if (end) store?.activeVisit(base, scope) ?: activeBundle?.get("current") else null
                                    if (activeVisit != null && !activeVisit.isJsonNull) {
                                        throw IllegalStateException("Önce açık ziyareti kapatın.")
                                    }
                                    val location = ServiceLocationTracking.captureForVisit(context)
                                    // After the suspensions above, the session must still match
                                    // the captured base and scope. Otherwise check throws and
                                    // nothing is saved.
                                    check(ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
                                    if (store == null) throw IllegalStateException()
                                    // Writing the record runs on the IO dispatcher.
                                    withContext(Dispatchers.IO) {
                                        if (end) store?.saveOpenEnd(base, scope, km, location)
                                        else store?.saveOpenStart(base, scope, km, location)
                                    }
                                    // Once saved locally, the dialog closes and the day ends, even
                                    // if the send below fails.
                                    dialogState.value = null
                                    messageState.value = "Gün kaydı cihazda saklandı."
                                    if (end) onDayEnded()
                                    if (MobileUsagePolicy.mode.value != MobileUsageMode.Offline) {
                                        try {
                                            // store is non-null here because of the throw above.
                                            // flush sends the queued record, and the returned
                                            // status is then stored.
                                            store!!.flush(base, scope)
                                            val response = ApiProvider.api.fieldDayStatus()
                                            store.status(base, scope, response)
                                            messageState.value = "Gün kaydı sunucuya gönderildi."
                                        } catch (error: Exception) {
                                            if (error is CancellationException && error !is TimeoutCancellationException) throw error
                                            // The record stays on the device, so only the message
                                            // changes.
                                            messageState.value = "Gün kaydı cihazda bekliyor; bağlantı gelince aynı kayıt gönderilir."
                                        }
                                    } else {
                                        messageState.value = "Gün kaydı cihazda saklandı. Veri gönder ile aktarabilirsiniz."
                                    }
                                } catch (error: Exception) {
                                    if (error is CancellationException && error !is TimeoutCancellationException) throw error
                                    // The fallback covers exceptions without a message, such as
                                    // the bare IllegalStateException thrown above.
                                    messageState.value = error.message ?: "Gün kaydı yapılamadı; KM ve konum iznini kontrol edin."
                                } finally {
                                    // Runs on every path, including rethrown cancellation, so the
                                    // button never stays busy.
                                    busyState.value = false
                                }
                            }
    }
}
