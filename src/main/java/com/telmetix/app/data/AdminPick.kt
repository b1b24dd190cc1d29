package com.telmetix.app.data

/**
 * selected is a list, so one pick can hold several chosen entries.
 */
data class AdminPick(
  val key: String,
  val label: String,
  val help: String?,
  val numeric: Boolean,
  val ordered: Boolean,
  val options: List<AdminPickOption>,
  val selected: List<String>,
) {
  /** The names MobileAdminScreen's picker reads: each pick holds a list, so options toggle. */
  val title: String get() = label
  val multiple: Boolean get() = true
}
