/*
 * Click handler that calls submitServiceSms with a final true flag. Otherwise it matches
 * ServiceSmsSubmitOff. The form is captured once at construction, so a newer form in formState is
 * not used unless a new handler is created.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSmsForm
import kotlinx.coroutines.CoroutineScope

private class ServiceSmsSubmitOn(
    private val form: ServiceSmsForm,
    private val valuesState: MutableState<Map<String, String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val formState: MutableState<ServiceSmsForm?>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // This call differs from ServiceSmsSubmitOff only in the last argument.
        submitServiceSms(form, valuesState, identity, origin, formState, scope, busyState, errorState, true)
    }
}
