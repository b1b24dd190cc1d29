/*
 * Pairs a family string with a Long id, and instances compare equal by both values.
 */
package com.telmetix.app

data class CatalogManagementEdit(val family: String, val id: Long)
