/*
 * A no-op callback that ignores the Long id it receives and returns Unit.
 */
package com.telmetix.app

internal object ServiceAssetsScreenWrite : (Long) -> Unit {
    override fun invoke(invalidatedId: Long) = Unit
}
