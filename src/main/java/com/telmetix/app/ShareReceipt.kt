/*
 * Builds a plain-text payment notice from a payment row and passes it to the system share chooser.
 * The amount is formatted once and appears twice in the message. The payment date and number are
 * inserted as read from the row. The user then picks the receiving app.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject

internal class ShareReceipt(
    private val row: JsonObject,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        val amount = money(row.text("amountTry"), "TL")
        val message = "Sayın tedarikçimiz, ${row.text("paymentDate")} tarihinde $amount ödemeniz yapılmıştır.\n\nÖdeme no: ${row.text("paymentNumber")}\nÖdenen tutar: $amount"
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, message)
        }
        context.startActivity(Intent.createChooser(send, "Ödeme bilgisini paylaş"))
    }
}
