/*
 * Versioned snapshot of queued and call contact records, both lists empty by default.
 */
package com.telmetix.app.data

internal data class CustomerContactState(
    val version: Int = 1,
    val queue: List<CustomerContactRecord> = emptyList(),
    val calls: List<CustomerContactRecord> = emptyList(),
)
