package com.telmetix.app.data

/**
 * A short row form: id, name and summary, none of them nullable.
 */
data class AdminRow(
  val id: Long,
  val name: String,
  val summary: String,
) {
  /** The names MobileAdminScreen's list search reads; rows of this model carry no status. */
  val title: String get() = name
  val subtitle: String get() = summary
  val statusLabel: String get() = ""
}
