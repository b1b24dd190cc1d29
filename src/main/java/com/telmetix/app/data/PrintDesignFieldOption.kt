package com.telmetix.app.data

/** A block that can be placed on a print design. */
data class PrintDesignFieldOption(
    val key: String,
    val label: String,
    val description: String,
)
