/*
 * One supplier record; first name, last name and display name are optional and default to null.
 */
package com.telmetix.app.data

data class SupplierItem(
    val id: Long,
    val code: String,
    val name: String,
    val typeName: String,
    val isActive: Boolean,
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
)
