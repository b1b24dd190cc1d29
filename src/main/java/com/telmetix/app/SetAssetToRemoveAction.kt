/*
 * Callback that places the given asset object into the shared assetToRemove state when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SetAssetToRemoveAction(private val a: JsonObject, private val assetToRemove: MutableState<JsonObject?>) : () -> Unit { override fun invoke() { assetToRemove.value = a } }
