/*
 * Models one service calendar row with its schedule, contact details and permission flags.
 */
package com.telmetix.app.data

/**
 * Eight fields, including date, time and assignee, are nullable; the rest must be supplied.
 */
data class ServiceCalendarEntry(val id: Long, val code: String, val customerName: String, val personnelName: String?, val assignedPersonnelId: Long?, val date: String?, val time: String?, val status: String, val kind: String, val description: String, val contactPhone: String?, val serviceAddress: String?, val serialNumber: String?, val assetCode: String?, val routeOrder: Int, val rowVersion: String, val canPlan: Boolean, val canCorrect: Boolean, val workKind: Int)
