package com.telmetix.app.data

/** 세부 내용 응답 — 관리자의 현재 값. */
data class AdminDetail(
  val id: Long,
  val name: String,
  val canEdit: Boolean,
  val canInvite: Boolean,
  val info: List<AdminInfo>,
  val token: String,
)
