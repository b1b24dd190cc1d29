package com.telmetix.app.data

/** 저장 응답. */
data class AdminSaved(
  val id: Long,
  val message: String,
)
