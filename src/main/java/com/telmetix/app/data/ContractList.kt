/*
 * Pairs a list of contract rows with a manage flag and a token string.
 */
package com.telmetix.app.data

data class ContractList(
    val canManage: Boolean,
    val token: String,
    val contracts: List<ContractRow>
)
