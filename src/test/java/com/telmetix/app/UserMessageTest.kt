package com.telmetix.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

class UserMessageTest {
    private fun http(code: Int, body: String = "") =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun sessionPermissionServerAndConnectionFailuresHaveTheirOwnText() {
        assertEquals("Oturum sona erdi. Lütfen tekrar giriş yapın.", userMessage(http(401), "Kaydedilemedi."))
        assertEquals("Bu işlem için yetkiniz yok.", http(403).userMessage("Kaydedilemedi."))
        assertEquals("Sunucu şu anda yanıt veremiyor. Lütfen daha sonra tekrar deneyin.", userMessage(http(503), "Kaydedilemedi."))
        assertEquals("Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edin.", userMessage(SocketTimeoutException("timeout"), "Kaydedilemedi."))
        assertEquals("Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edin.", IOException().userMessage("Kaydedilemedi."))
    }

    @Test
    fun otherRefusalsShowTheServerMessageOrTheFallback() {
        assertEquals("Kod geçersiz.", userMessage(http(400, """{"message":"Kod geçersiz."}"""), "Kaydedilemedi."))
        assertEquals("Kaydedilemedi.", userMessage(http(409, "<html>"), "Kaydedilemedi."))
        assertEquals("Kaydedilemedi.", userMessage(http(404, """{"message":" "}"""), "Kaydedilemedi."))
    }

    @Test
    fun ownValidationTextIsShownButKotlinDefaultsAreNot() {
        assertEquals("En fazla 1 MB Excel dosyası seçin.", userMessage(IllegalArgumentException("En fazla 1 MB Excel dosyası seçin."), "Okunamadı."))
        assertEquals("Okunamadı.", userMessage(IllegalStateException("Check failed."), "Okunamadı."))
        assertEquals("Okunamadı.", userMessage(NumberFormatException("For input string: \"x\""), "Okunamadı."))
        assertEquals("Okunamadı.", userMessage(RuntimeException("boom"), "Okunamadı."))
    }
}
