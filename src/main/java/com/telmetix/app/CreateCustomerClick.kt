/*
 * Handles the save click of a customer form. It counts the attempt and stops if the phone or
 * identity check has reported a problem. Otherwise it builds a request from the trimmed field
 * values and sends it in a coroutine. The attempt state pairs the last request with its key, so a
 * resend of unchanged data reuses the key. The busy flag is held for the length of the call, a
 * failure is written to error as a message for the user, and the created option is passed to
 * select.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierCustomerRequest
import com.telmetix.app.data.CashierOption
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("MagicNumber")
internal class CreateCustomerClick(
    private val phoneProblem: String?,
    private val identityProblem: String?,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val validationAttempts: MutableIntState,
    private val phone: MutableState<String>,
    private val name: MutableState<String>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val identityNumber: MutableState<String>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val address: MutableState<String>,
    private val attempt: MutableState<Pair<CashierCustomerRequest, String>?>,
    private val busy: MutableState<Boolean>,
    private val select: (CashierOption) -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        error.value = null
        // The counter rises before validation, so a rejected click also counts, and
        // PhoneFieldContent turns off validateOnBlur once the count is above zero.
        validationAttempts.intValue = validationAttempts.intValue + 1
        if (phoneProblem != null || identityProblem != null) {
            return
        }
        // The phone is only trimmed and may be empty, while every other field becomes null when
        // blank.
        val request = CashierCustomerRequest(
            phone.value.trim(),
            optional(name.value),
            optional(firstName.value),
            optional(lastName.value),
            optional(identityNumber.value),
            optional(city.value),
            optional(district.value),
            optional(address.value),
        )
        // The same key is sent again as long as the request is unchanged
        val key = attempt.value
            ?.takeIf { it.first == request }
            ?.second
            ?: UUID.randomUUID().toString()
        // A changed field makes the request differ under ==, so it gets a fresh UUID, and a retry
        // after a failure with the same fields sends the stored key.
        attempt.value = request to key
        busy.value = true
        error.value = null
        scope.launch {
            try {
                select(ApiProvider.api.createCashierCustomer(key, request))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = userMessage(e, "Müşteri kaydedilemedi.")
            } finally {
                // The flag is cleared on success, failure and cancellation alike.
                busy.value = false
            }
        }
    }

    /**
     * Turns blank input into null, so "  " becomes null and " ab " becomes "ab".
     */
    private fun optional(value: String): String? =
        value.trim().takeIf { it.isNotEmpty() }

}
