/*
 * Callback that stores a ServiceAssetRoute, built from the asset's id and true, into the shared
 * assetRoute state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SetAssetRouteAction(private val a: JsonObject, private val assetRoute: MutableState<ServiceAssetRoute?>) : () -> Unit { override fun invoke() { assetRoute.value = ServiceAssetRoute( a.long("id"), true) } }
