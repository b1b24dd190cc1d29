package com.telmetix.app.data

/** One service-request row. */
data class ServiceRequestRow(
    val id: Long,
    val name: String,
    val phone: String,
    val address: String?,
    val serialNumber: String?,
    val description: String,
    val kind: Int,
    val customerId: Long?,
    val ticketId: Long?,
    val status: Int,
    val reviewReason: String?,
    val createdAtUtc: String,
    val rowVersion: String,
    val resolutionNote: String?,
)
