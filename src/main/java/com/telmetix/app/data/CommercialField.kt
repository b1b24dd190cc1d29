/*
 * Describes one form field with key, label, kind, value, optional choices and help; isReadOnly
 * defaults to false when omitted.
 */
package com.telmetix.app.data

data class CommercialField(
    val key: String,
    val label: String,
    val kind: String,
    val `value`: String,
    val choices: List<CommercialChoice>?,
    val help: String?,
    val isReadOnly: Boolean = false,
)
