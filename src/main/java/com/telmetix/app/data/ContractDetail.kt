/*
 * Bundles a contract row with its customer name, revisions, string-keyed name lookups and two
 * permission flags.
 */
package com.telmetix.app.data

data class ContractDetail(
    val contract: ContractRow,
    val customerName: String,
    val revisions: List<ContractRevision>,
    val productNames: Map<String, String>,
    val priceListNames: Map<String, String>,
    val canManage: Boolean,
    val canApprove: Boolean
)
