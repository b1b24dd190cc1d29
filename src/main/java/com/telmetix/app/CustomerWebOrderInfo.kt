/*
 * Holds a customer's name, code, active and web-order flags, and token together.
 */
package com.telmetix.app

data class CustomerWebOrderInfo(val name: String, val code: String, val isActive: Boolean, val isWebOrderEnabled: Boolean, val token: String)
