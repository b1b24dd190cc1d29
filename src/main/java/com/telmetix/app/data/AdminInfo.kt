package com.telmetix.app.data

/** One line of a record's details: what it is and its value. */
data class AdminInfo(
  val label: String,
  val value: String,
)
