/*
 * Lambda that reads a row's credentialId field as text through sText.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

val CredentialIdSelector = { row: JsonObject -> row.sText("credentialId") }
