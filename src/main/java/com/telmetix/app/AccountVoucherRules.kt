package com.telmetix.app

// Describes the ledger and cash effect of an account voucher.
fun voucherEffect(
    partyType: Int,
    voucherType: Int,
    withCash: Boolean,
): String {
    // Type 1 parties take incoming on voucher type 2, other parties on type 1.
    val incoming = when (partyType) {
        1 -> voucherType == 2
        else -> voucherType == 1
    }
    // Every voucher type other than 1 counts as alacak.
    val movement = if (voucherType == 1) "borç" else "alacak"
    val cash = when {
        // Without cash, direction is ignored.
        !withCash -> "Kasa bakiyesi etkilenmez."
        incoming -> "TL kasasında giriş oluşur."
        else -> "TL kasasında çıkış oluşur."
    }
    return "Cariye $movement hareketi kaydedilir. $cash"
}

// Fills the editable amount with a normalized decimal value using a comma separator.
fun voucherEditableAmount(value: String): String = value.toBigDecimalOrNull()
    ?.stripTrailingZeros()
    ?.toPlainString()
    ?.replace('.', ',')
    .orEmpty()
