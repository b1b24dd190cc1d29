package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCustomerContactStore
import com.telmetix.app.data.ServiceVisitOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import java.io.IOException
import java.time.Instant
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ServiceRulesTest {
    private val scope = MobileSessionScope(1, 1, "6f1c2b9e-4d3a-4e5b-9a7c-1d2e3f4a5b6c")
    private val base = "http://127.0.0.1/"

    private fun location(secondsAgo: Long) = JsonObject().apply {
        addProperty("capturedAtUtc", Instant.now().minusSeconds(secondsAgo).toString())
        addProperty("latitude", 41.0)
        addProperty("longitude", 29.0)
    }

    private fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))

    // A visit is queued only with a fresh location fix, one at a time per account, and a depart
    // waits while the ticket's photos or signatures are unsent.
    @Test
    fun visitOutboxRefusesStaleFixesSecondVisitsAndDepartsWithPendingMedia() {
        var stored: String? = null
        var mediaPending = false
        val outbox = ServiceVisitOutbox({ stored }, { stored = it }, { _, _ -> mediaPending })
        assertThrows(IllegalArgumentException::class.java) { outbox.enqueue(base, scope, 501, null, null, "Varış", location(301)) }
        outbox.enqueue(base, scope, 501, null, null, "Varış", location(10))
        val second = assertThrows(IllegalArgumentException::class.java) { outbox.enqueue(base, scope, 502, null, null, "Varış", location(10)) }
        assertEquals("Gönderim bekleyen ziyareti önce kontrol edin.", second.message)
        outbox.remove(outbox.list(ServiceWorkOutbox.partition(base, scope)).single())
        mediaPending = true
        assertThrows(ServiceVisitOutbox.MediaPending::class.java) { outbox.enqueue(base, scope, 501, 7, "3", "Çıkış", location(10)) }
    }

    // A call's result: a completed call may be recorded without its duration (the dialog's blank fields), another
    // outcome takes none; the result ends the waiting call and is queued after its request.
    @Test
    fun callResultTakesADurationOnlyWhenCompleted() {
        var stored: String? = null
        val store = ServiceCustomerContactStore({ stored }, { stored = it })
        val call = store.begin(501, "Demir Market", "", "+905321112233", "phone", base, scope)
        assertThrows(IllegalArgumentException::class.java) { store.result(call, "no_answer", 30) }
        store.result(call, "completed", null)
        assertEquals(null, store.call(base, scope))
        assertEquals(listOf("call_request", "call_result"), store.pending(base, scope).map { it.kind })
    }

    // Work notes: one unsent note per ticket; a changed ticket is not retried by itself, a lost
    // connection is.
    @Test
    fun workOutboxKeepsOneNotePerTicketAndRetriesOnlyConnectionFaults() {
        var stored: String? = null
        val outbox = ServiceWorkOutbox({ stored }, { stored = it })
        val partition = ServiceWorkOutbox.partition(base, scope)
        outbox.enqueue(partition, 501, "1", "Yük hücresi değiştirildi", scope)
        val again = assertThrows(IllegalArgumentException::class.java) { outbox.enqueue(partition, 501, "1", "Kalibrasyon", scope) }
        assertEquals("Bu fişte gönderim bekleyen bir iş kaydı var.", again.message)
        outbox.enqueue(partition, 502, "1", "Kurulum yapıldı", scope)
        assertTrue(ServiceWorkOutbox.mayRetryAutomatically(IOException()))
        assertFalse(ServiceWorkOutbox.mayRetryAutomatically(http(409)))
        assertEquals("Fiş değişmiş. Kaydı ve güncel fişi inceleyin; kayıt otomatik olarak değiştirilmez.", ServiceWorkOutbox.failureMessage(http(409)))
    }
}
