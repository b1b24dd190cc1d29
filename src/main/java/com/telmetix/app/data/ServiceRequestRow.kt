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
    // The request screen's names for the applicant, the device and the decision.
    val customerName: String? = null,
    val applicantName: String = "",
    val contactName: String? = null,
    val deviceType: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val complaint: String? = null,
    val requestType: Int = kind,
    val serviceTicketId: Long? = ticketId,
    val createdAt: String = createdAtUtc,
    val decisionNote: String? = resolutionNote,
)
