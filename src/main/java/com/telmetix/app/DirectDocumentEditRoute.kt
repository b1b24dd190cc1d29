/*
 * Value type naming a document by family string and numeric id, compared structurally as a data
 * class.
 */
package com.telmetix.app

data class DirectDocumentEditRoute(
    val family: String,
    val id: Long,
)
