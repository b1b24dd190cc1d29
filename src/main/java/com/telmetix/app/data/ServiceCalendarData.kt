/*
 * Bundles one service calendar response: the chosen day and mode, the filter choices, and the
 * entry rows.
 */
package com.telmetix.app.data

data class ServiceCalendarData(val token: String, val day: String, val mode: String, val personnel: Long?, val dayKeys: List<String>, val people: List<CommercialChoice>, val route: List<Long>, val canManage: Boolean, val rows: List<ServiceCalendarEntry>, val kinds: List<CommercialChoice>)
