/*
 * Adds or removes one key in a shared set of layer names, assigning a new set each time instead of
 * changing the old one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class LayerToggle(private val key: String, private val layers: MutableState<Set<String>>) : () -> Unit {

    override fun invoke() {
        this.layers.value = if (this.layers.value.contains(this.key)) {
                this.layers.value - this.key
            } else {
                this.layers.value + this.key
            }
    }
}
