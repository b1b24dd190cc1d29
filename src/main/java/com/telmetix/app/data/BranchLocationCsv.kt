package com.telmetix.app.data

/** CSV 내보내기 응답. */
data class BranchLocationCsv(
  val fileName: String,
  val text: String,
)
