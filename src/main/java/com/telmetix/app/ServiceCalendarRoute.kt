/*
 * Holds calendar route arguments; defaults are month mode with no day or personnel.
 */
package com.telmetix.app

data class ServiceCalendarRoute(
    val day: String? = null,
    val mode: String = "month",
    val personnel: Long? = null,
)
