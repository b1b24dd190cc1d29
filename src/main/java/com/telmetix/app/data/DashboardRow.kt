/*
 * Card row with title, value, detail and an optional path.
 */
package com.telmetix.app.data

data class DashboardRow(
    val title: String,
    val value: String,
    val detail: String,
    val path: String? = null,
)
