/*
 * Click handler that asks the API to issue a field download code for the user ID typed into
 * target, and stores the result in code. It parses the ID first, then passes the request to
 * runAction together with the busy, identity, origin and error states.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.IssuedFieldDownloadCode
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm
import kotlinx.coroutines.CoroutineScope

internal class IssueCodeClick(
    private val target: androidx.compose.runtime.MutableState<String>,
    private val form: ServiceSettingsForm,
    private val identity: MobileSessionScope,
    private val origin: String?,
    private val code: androidx.compose.runtime.MutableState<IssuedFieldDownloadCode?>,
    private val coroutine: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Text that does not parse as a Long, such as an empty field or "12a", does nothing and
        // sends no request.
        target.value.toLongOrNull()?.let { targetUserId ->
                runAction(coroutine, busy, identity, origin, error) {
                    val issuedCode = ApiProvider.api.issueFieldDownloadCode(
                        form.token,
                        JsonObject().apply { addProperty("targetUserId", targetUserId) },
                    )
                    // The issued code is kept only if current(identity, origin) still holds once
                    // the request returns.
                    if (current(identity, origin)) code.value = issuedCode
                }
            }
    }
}
