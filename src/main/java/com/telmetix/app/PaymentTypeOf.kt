/*
 * Reads the paymentType id, the same field replaceChangedRow matches rows on.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private fun paymentTypeOf(it: JsonObject): Any? = it.sId("paymentType")
