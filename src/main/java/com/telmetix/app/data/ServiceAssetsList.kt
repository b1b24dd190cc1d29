/*
 * A list of asset records together with a flag for whether creating assets is permitted.
 */
package com.telmetix.app.data

data class ServiceAssetsList(val assets: List<ServiceAssetRecord>, val canCreate: Boolean)
