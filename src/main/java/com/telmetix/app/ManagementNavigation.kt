package com.telmetix.app

/**
 * Ids must be positive without leading zeros; digits overflowing Long make toLongOrNull return
 * null.
 */
internal fun directDocumentEditRoute(path: String): DirectDocumentEditRoute? =
    Regex(
        "^/(satis-siparisleri|satis-irsaliyeleri|satis-faturalari|satis-iadeleri|" +
            "alis-faturalari|tahsilatlar|odemeler|tedarikci-odemeleri)/([1-9][0-9]*)/duzenle$"
    ).matchEntire(path)?.let { match ->
        match.groupValues[2].toLongOrNull()?.let { id ->
            DirectDocumentEditRoute(match.groupValues[1], id)
        }
    }

/**
 * Matches only the bare record path; "/tedarikci-odemeleri/7/duzenle" gives null.
 */
internal fun supplierPaymentRecordId(path: String): Long? =
    Regex("^/tedarikci-odemeleri/([1-9][0-9]*)$")
        .matchEntire(path)
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull()
