/*
 * Pairs an id with a name; map data lists its people this way.
 */
package com.telmetix.app.data

data class FieldActivityOption(
    val id: Long,
    val name: String
)
