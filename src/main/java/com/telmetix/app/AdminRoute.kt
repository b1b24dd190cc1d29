package com.telmetix.app

// Describes the selected administration resource and edit state.
data class AdminRoute(
    val area: AdminArea,
    val id: Long? = null,
    val editing: Boolean = false,
)
