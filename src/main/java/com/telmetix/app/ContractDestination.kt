/*
 * Closed set of contract navigation targets; Detail and Edit carry the contract id, and Edit also
 * takes an optional revision.
 */
package com.telmetix.app

internal sealed interface ContractDestination {
    data object List : ContractDestination
    data class Detail(val id: Long) : ContractDestination
    data class Edit(val id: Long, val revision: Long? = null) : ContractDestination
}
