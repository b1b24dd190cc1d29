/*
 * Describes a print design target by kind, with id defaulting to 0.
 */
package com.telmetix.app

data class PrintDesignTarget(val kind: String, val id: Long = 0, val title: String = "")
