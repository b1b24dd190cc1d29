/*
 * Builds a Turkish payment reminder from the customer object and the paymentShare settings,
 * stating the debt and the bank IBAN, then opens the system share chooser with it as plain text.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject

class ShareDebtAction(
    private val c: JsonObject,
    private val paymentShare: JsonObject,
    private val debt: String,
    private val context: android.content.Context,
) : () -> Unit {
    override fun invoke() {
        val customerName = c.text("name")
        // A blank tenantName falls back to a fixed generic business phrase, so the greeting never
        // shows an empty name.
        val tenantName = paymentShare.text("tenantName").ifBlank { "İşletmemiz" }
        val lines = listOf(
            "Sayın $customerName. $tenantName adına size ulaşıyoruz. Güncel borcunuz $debt TL kadardır. Aşağıdaki IBAN numarasından ödeme yapabilirsiniz. Lütfen ödeme sonrası dekontunuzu buradan paylaşınız.",
            "",
            "IBAN: ${paymentShare.text("bankIban")}",
        ).toMutableList()
        // Optional contact lines are appended only when non-blank, always in the order account
        // holder, Instagram, Facebook, WhatsApp, after the IBAN line.
        paymentShare.text("bankAccountHolderName").takeIf { it.isNotBlank() }?.let { lines += "IBAN Sahibinin Adı Soyadı: $it" }
        paymentShare.text("instagramAccount").takeIf { it.isNotBlank() }?.let { lines += "Instagram: $it" }
        paymentShare.text("facebookAccount").takeIf { it.isNotBlank() }?.let { lines += "Facebook: $it" }
        paymentShare.text("whatsAppNumber").takeIf { it.isNotBlank() }?.let { lines += "WhatsApp: $it" }
        context.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // Joining with newlines turns the empty second entry into a blank line between
                    // the message and the IBAN.
                    putExtra(Intent.EXTRA_TEXT, lines.joinToString("\n"))
                },
                "Müşteriye gönder",
            ),
        )
    }
}
