/*
 * Singleton zero-argument callback whose invoke does nothing at all.
 */
package com.telmetix.app

internal object NativePriceMatrixScreenNoOp : () -> Unit {
    override fun invoke() {
    }
}
