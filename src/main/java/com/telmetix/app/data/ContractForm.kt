/*
 * Holds a revision for editing, where prices stay strings, and the row version and contract row
 * may be null.
 */
package com.telmetix.app.data

data class ContractForm(
    val contractId: Long,
    val revisionId: Long,
    val latestRevision: Int,
    val rowVersion: String?,
    val title: String,
    val fields: List<CommercialField>,
    val products: List<CommercialChoice>,
    val prices: List<ContractPrice>,
    val contract: ContractRow? = null
)
