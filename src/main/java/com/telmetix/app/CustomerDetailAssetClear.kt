/*
 * Returns a callback that drops the pending asset choice by nulling assetToRemove.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

@Suppress("FunctionName")
internal fun CustomerDetailAssetClear(
    assetToRemove: MutableState<JsonObject?>,
): () -> Unit = {
    assetToRemove.value = null
}
