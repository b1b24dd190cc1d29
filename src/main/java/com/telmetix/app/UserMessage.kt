package com.telmetix.app

import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException

/**
 * The Turkish text shown for a failed action. Session and permission refusals, server faults and
 * broken connections get their own text; another HTTP refusal shows the server's "message"; a
 * validation failure thrown with its own text (require, check, error) shows that text; anything
 * else shows [fallback].
 */
@JvmName("userMessageOf") fun userMessage(error: Throwable, fallback: String): String = when (error) {
    is HttpException -> when (error.code()) {
        401 -> "Oturum sona erdi. Lütfen tekrar giriş yapın."
        403 -> "Bu işlem için yetkiniz yok."
        in 500..599 -> "Sunucu şu anda yanıt veremiyor. Lütfen daha sonra tekrar deneyin."
        else -> error.serverMessage() ?: fallback
    }
    is IOException -> "Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edin."
    is NumberFormatException -> fallback
    // Kotlin's own texts for a bare require/check/!! are not for the user.
    is IllegalArgumentException, is IllegalStateException -> error.message
        ?.takeUnless { it == "Check failed." || it == "Failed requirement." || it == "Required value was null." }
        ?.ifBlank { null } ?: fallback
    else -> fallback
}

fun Throwable.userMessage(fallback: String): String = userMessage(this, fallback)

/** The non-blank "message" of a refusal's JSON body, or null. */
fun HttpException.serverMessage(): String? = runCatching {
    JsonParser.parseString(response()?.errorBody()?.string()).asJsonObject.get("message").asString
}.getOrNull()?.ifBlank { null }
