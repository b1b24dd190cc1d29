package com.telmetix.app

/** A typed amount as a number for the forms' checks; text that is no number reads as 0. */
@JvmName("decimalOf") fun decimal(text: String): Double = decimalOrNull(text) ?: 0.0

fun String.decimal(): Double = decimal(this)
