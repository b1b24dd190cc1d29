package com.telmetix.app.data

/**
 * A short row form: id, name and summary, none of them nullable.
 */
data class AdminRow(
  val id: Long,
  val name: String,
  val summary: String,
)
