/*
 * Single-field immutable result carrying a Long id and nothing else.
 */
package com.telmetix.app.data

data class LoyaltySaved(
    val id: Long,
)
