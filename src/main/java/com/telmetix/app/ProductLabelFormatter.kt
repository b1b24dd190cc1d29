/*
 * Formats optional product fields, showing a dash for null, empty or whitespace-only values.
 */
package com.telmetix.app

// Boş veya eksik ürün alanlarını bir tireyle gösterir.
private object ProductLabelFormatter : (String?) -> CharSequence {
    override fun invoke(value: String?): CharSequence {
        return value?.takeUnless { it.isBlank() } ?: "—"
    }
}
