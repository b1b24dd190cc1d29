/*
 * A function object that yields null whatever item it receives.
 */
package com.telmetix.app

internal object SupplierItemNullKey5 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
