package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.KobiSalesApi

/** Step 1: asks for the e-mail code; the body is the one SubmitClickHandler builds. */
internal suspend fun KobiSalesApi.requestAccountDeletion(email: String, password: String, understandScope: Boolean, understandRetention: Boolean, info: AccountDeletionInfo): AccountDeletionMessage =
    requestAccountDeletion(info.token, JsonObject().apply {
        addProperty("email", email.trim())
        addProperty("password", password)
        addProperty("understandScope", understandScope)
        addProperty("understandRetention", understandRetention)
    })

/** Step 2: sends the e-mailed code with the final confirmation, as ConfirmDeletionAction does. */
internal suspend fun KobiSalesApi.verifyAccountDeletion(code: String, confirm: Boolean, info: AccountDeletionInfo): AccountDeletionMessage =
    confirmAccountDeletion(info.token, JsonObject().apply {
        addProperty("code", code)
        addProperty("confirm", confirm)
    })
