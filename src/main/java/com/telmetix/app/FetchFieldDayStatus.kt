/*
 * Suspends on the shared API's field-day status call and returns its JSON object.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

suspend fun fetchFieldDayStatus(): JsonObject = ApiProvider.api.fieldDayStatus()
