package com.telmetix.app.data

import com.google.gson.JsonObject

/** 폼 응답. */
data class AdminForm(
  val token: String,
  val fixed: JsonObject,
  val fields: List<CommercialField>,
  val picks: List<AdminPick>,
  val districts: Map<String, List<CommercialChoice>>?,
  val fixedRoleTypes: List<String>?,
)
