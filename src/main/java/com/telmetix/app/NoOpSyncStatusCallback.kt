/*
 * Accepts a sync status flag, ignores it and returns Unit.
 */
package com.telmetix.app

internal object NoOpSyncStatusCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
