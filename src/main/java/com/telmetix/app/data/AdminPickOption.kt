package com.telmetix.app.data

/**
 * group is nullable, so an option may belong to no group.
 */
data class AdminPickOption(
  val value: String,
  val label: String,
  val group: String?,
  // A closed option stays visible (labelled "kapalı") but can't be newly chosen.
  val enabled: Boolean = true,
)
