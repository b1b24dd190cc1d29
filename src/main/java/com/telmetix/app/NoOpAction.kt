/*
 * A shared callback that does nothing, usable wherever a () -> Unit is required.
 */
package com.telmetix.app

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
