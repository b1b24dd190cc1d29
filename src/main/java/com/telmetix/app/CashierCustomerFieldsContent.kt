/*
 * Renders the customer entry fields as outlined text fields bound to state holders that the caller
 * passes in and shares. Each edit goes through a remembered handler that truncates the text before
 * storing it. Every field is disabled while busy is true. The identity-number error shows only
 * once validationAttempts is above zero. The identity field gets the scroll request only when the
 * phone has no problem, so the phone field in CashierPhoneSectionContent takes priority.
 */
package com.telmetix.app

import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class CashierCustomerFieldsContent(
    private val identityProblem: String?,
    private val name: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val validationAttempts: MutableIntState,
    private val phoneProblem: String?,
    private val identityNumber: MutableState<String>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val address: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // remember has no key, so the handler keeps the state object it captured on first
        // composition, even if a different one is passed later.
        val nameChange = remember { CashierNameChangeHandler(name) }
        OutlinedTextField(
            value = name.value,
            onValueChange = nameChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = { Text("Unvan") },
            singleLine = true
        )
        val firstNameChange = remember { CashierFirstNameChangeHandler(firstName) }
        OutlinedTextField(
            value = firstName.value,
            onValueChange = firstNameChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = { Text("Ad") },
            singleLine = true
        )
        val lastNameChange = remember { CashierLastNameChangeHandler(lastName) }
        OutlinedTextField(
            value = lastName.value,
            onValueChange = lastNameChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = { Text("Soyad") },
            singleLine = true
        )
        // For example, with validationAttempts at 2, phoneProblem null and identityProblem set,
        // the error is identityProblem and scrollRequest is 2. If phoneProblem were also set,
        // scrollRequest would be null. The request value changes with each new attempt.
        MobileFormField(
            error = if (validationAttempts.intValue > 0) identityProblem else null,
            scrollRequest = if (validationAttempts.intValue > 0 && phoneProblem == null && identityProblem != null) validationAttempts.intValue else null,
        ) { CashierIdentityNumberFieldContent(identityNumber, busy)() }
        val cityChange = remember { CashierCityChangeHandler(this.city) }
        OutlinedTextField(
            value = this.city.value,
            onValueChange = cityChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = { Text("İl") },
            singleLine = true
        )
        val districtChange = remember { CashierDistrictChangeHandler(this.district) }
        OutlinedTextField(
            value = this.district.value,
            onValueChange = districtChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = { Text("İlçe") },
            singleLine = true
        )
        // The address field is the only multi-line one and has the largest cap, 1000 characters.
        val addressChange = remember { CashierAddressChangeHandler(this.address) }
        OutlinedTextField(
            value = this.address.value,
            onValueChange = addressChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = { Text("Adres") },
            singleLine = false
        )
    }
}
