/*
 * Wraps a Compose Boolean state so that each call reads its current value.
 */
package com.telmetix.app

import androidx.compose.runtime.State

class CanPromptForLoadsCheck(
    private val canPromptState: State<Boolean>
) : () -> Boolean {
    override fun invoke(): Boolean = canPromptState.value
}
