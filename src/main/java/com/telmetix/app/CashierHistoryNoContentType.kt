/*
 * Returns null for every value, so all history rows share one content type.
 */
package com.telmetix.app

object CashierHistoryNoContentType : (Any?) -> Void? {
    override fun invoke(value: Any?): Void? = null
}
