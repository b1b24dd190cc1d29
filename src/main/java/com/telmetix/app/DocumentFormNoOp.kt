/*
 * Shared callback that does nothing, for actions needing no effect.
 */
package com.telmetix.app

internal object DocumentFormNoOp : Function0<Unit> {
    override fun invoke() = Unit
}
