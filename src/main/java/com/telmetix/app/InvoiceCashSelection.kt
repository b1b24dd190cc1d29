/*
 * Picks a cash option among the active ones matching the currency: the current one if it still
 * matches, else the default, else the single match, otherwise null.
 */
package com.telmetix.app

fun selectInvoiceCash(
  currency: String,
  currentId: Long?,
  options: List<InvoiceCashOption>,
): Long? {
  val scoped = options.filter {
    it.active && it.currency.trim().equals(currency.trim(), ignoreCase = true)
  }
  ((scoped.firstOrNull { it.id == currentId }))?.let { return it.id }
  scoped.firstOrNull { it.isDefault }?.let { return it.id }
  return scoped.singleOrNull()?.id
}
