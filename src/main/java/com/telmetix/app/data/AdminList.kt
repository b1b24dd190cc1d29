/*
 * Carries a list response: the rows it holds and a flag telling whether creating is allowed.
 */
package com.telmetix.app.data

data class AdminList(
  val canCreate: Boolean,
  val rows: List<AdminRow>,
)
