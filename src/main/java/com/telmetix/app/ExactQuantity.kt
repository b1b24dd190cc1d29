/*
 * Parses quantity text into a BigDecimal after dropping spaces, taking the last of comma or dot as
 * the decimal separator.
 */
package com.telmetix.app

import java.math.BigDecimal

internal fun String.exactQuantity(): BigDecimal {
    val number = trim().replace("\u00A0", "").replace(" ", "").let {
        if (it.contains(',') && it.contains('.')) {
            // "1.234,5" and "1,234.5" both become "1234.5".
            if (it.lastIndexOf(',') > it.lastIndexOf('.')) it.replace(".", "").replace(',', '.') else it.replace(",", "")
        } else {
            // A lone comma is treated as decimal, so "1,234" reads as 1.234.
            it.replace(',', '.')
        }
    }
    return BigDecimal(number)
}
