package com.telmetix.app.data

/** 위치 기록 응답. truncated 면 기록이 잘려서 반환됨. */
data class BranchLocationHistory(
  val points: List<BranchLocationHistoryRow>,
  val truncated: Boolean,
)
