package com.telmetix.app.data

/** 세부 내용 응답 — 관리자의 현재 값. */
data class AdminDetail(
  val id: Long,
  val name: String,
  val canEdit: Boolean,
  val canInvite: Boolean,
  val info: List<AdminInfo>,
  val token: String,
  // Sent for records that have them (a user's e-mail); the screen shows the medium name under the title.
  val mediumName: String? = null,
  val email: String? = null,
) {
  /** The names MobileAdminScreen reads: the title is the record's name, the invitation key its id. */
  val title: String get() = name
  val mediumKey: String get() = id.toString()
}
