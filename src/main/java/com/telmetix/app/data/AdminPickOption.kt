package com.telmetix.app.data

/**
 * group is nullable, so an option may belong to no group.
 */
data class AdminPickOption(
  val value: String,
  val label: String,
  val group: String?,
)
