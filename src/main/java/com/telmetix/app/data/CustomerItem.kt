/*
 * Immutable customer record whose three optional name fields default to null.
 */
package com.telmetix.app.data

data class CustomerItem(
    val id: Long,
    val code: String,
    val name: String,
    val typeName: String,
    val isActive: Boolean,
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
)
