/*
 * Holds a named option by id, optionally linked to a parent id.
 */
package com.telmetix.app.data

data class OptionItem(
    val id: Long,
    val name: String,
    val parentId: Long? = null
)
