/*
 * Describes one cash option: its currency, default flag and active state.
 */
package com.telmetix.app

data class InvoiceCashOption(
  val id: Long,
  val currency: String,
  val isDefault: Boolean,
  val active: Boolean = true,
)
