/*
 * Carries a token, an optional row version and title, and the fields offered for editing an asset.
 */
package com.telmetix.app.data

data class ServiceAssetEditor(val token: String, val rowVersion: String?, val fields: List<CommercialField>, val title: String?)
