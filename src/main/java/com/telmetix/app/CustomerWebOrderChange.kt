/*
 * Holds the web-order enable flag, code and optional password as one value.
 */
package com.telmetix.app

data class CustomerWebOrderChange(val enabled: Boolean, val code: String, val password: String?)
