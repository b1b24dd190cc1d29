/*
 * A (Long) -> Unit callback that ignores its argument entirely.
 */
package com.telmetix.app

private object SupplierFormNoOpLongCallback : (Long) -> Unit {
    override fun invoke(value: Long) {
        /* no-op */
    }
}
