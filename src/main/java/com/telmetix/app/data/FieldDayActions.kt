package com.telmetix.app.data

/**
 * Every flag defaults to false, so omitted flags read as unset.
 */
data class FieldDayActions(
    val download: Boolean = false,
    val start: Boolean = false,
    val end: Boolean = false,
    val send: Boolean = false,
    val completed: Boolean = false
)
