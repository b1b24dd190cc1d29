/*
 * Carries just the id of a saved asset.
 */
package com.telmetix.app.data

data class ServiceAssetSaved(val id: Long)
