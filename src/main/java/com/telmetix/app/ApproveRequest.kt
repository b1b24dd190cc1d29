package com.telmetix.app

/** A contract revision's decision: approve, or reject with its reason. */
data class ApproveRequest(val approve: Boolean, val reason: String?)
