package com.telmetix.app

import java.time.LocalDate

/** A list day is valid when it is an ISO date (yyyy-MM-dd). */
fun validListDay(day: String): Boolean = runCatching { LocalDate.parse(day.trim()) }.isSuccess
