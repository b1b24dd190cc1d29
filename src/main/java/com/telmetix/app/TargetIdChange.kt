/*
 * Callback that stores each received text value into the target state.
 */
package com.telmetix.app

internal class TargetIdChange(
    private val target: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        target.value = value
    }
}
