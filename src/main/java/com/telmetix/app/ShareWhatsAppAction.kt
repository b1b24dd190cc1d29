package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope

private class ShareWhatsAppAction(
    private val phone: String,
    private val message: String,
    private val item: LazyItemScope?,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // appendQueryParameter percent-encodes the phone and the message text.
        val uri = Uri.Builder().scheme("whatsapp").authority("send")
            .appendQueryParameter("phone", phone)
            .appendQueryParameter("text", message)
            .build()
        // runCatching turns a failing startActivity, such as ActivityNotFoundException, into
        // opened = false instead of a crash.
        val opened = runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }.isSuccess
        // Falls back to the system share sheet when WhatsApp can't be opened.
        if (!opened) context.startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message),
            "Ödemeyi paylaş"
        ))
    }
}
