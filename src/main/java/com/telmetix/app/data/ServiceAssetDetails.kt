/*
 * Bundles one asset with its customer name, edit flag, history entries and three choice lists,
 * alongside a token and row version string.
 */
package com.telmetix.app.data

data class ServiceAssetDetails(val token: String, val rowVersion: String, val asset: ServiceAssetRecord, val customerName: String?, val canEdit: Boolean, val history: List<ServiceAssetHistory>, val actions: List<CommercialChoice>, val customers: List<CommercialChoice>, val contracts: List<CommercialChoice>)
