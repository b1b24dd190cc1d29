/*
 * Holds route arguments; every field has a default, so ServiceAssetRoute() is valid.
 */
package com.telmetix.app

data class ServiceAssetRoute(
    val id: Long? = null,
    val editing: Boolean = false,
    val search: String = "",
)
