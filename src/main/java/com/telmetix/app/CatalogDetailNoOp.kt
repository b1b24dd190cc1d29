/*
 * A shared callback object whose invocation does nothing.
 */
package com.telmetix.app

internal object CatalogDetailNoOp : () -> Unit {
    override fun invoke() = Unit
}
