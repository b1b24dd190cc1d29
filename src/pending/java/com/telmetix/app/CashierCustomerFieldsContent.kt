package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier

/**
 * Builds the customer fields in a fixed order: name, first name, last name, identity number, city,
 * district, address. Every field is disabled while busy is true.
 */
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
        if (isTraceInProgress()) traceEventStart(-2032774489, changed, -1, "com.telmetix.app.CashierCreateCustomerDialog.<anonymous>.<anonymous>.<anonymous> (CashierScreen.kt:1459)")

        // Each change handler is kept across recompositions
        composer!!.startReplaceGroup(-811217450)
        // The handler is remembered without keys, so it keeps the state object captured on first
        // composition. A later instance holding a different state would not be picked up.
        var nameChange = composer.rememberedValue()
        if (nameChange === Composer.Empty) {
            nameChange = CashierNameChangeHandler(name)
            composer.updateRememberedValue(nameChange)
        }
        composer.endReplaceGroup()
        OutlinedTextField(
            value = name.value,
            onValueChange = nameChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_52$app_release`(),
            singleLine = true
        )
        // Each remembered handler sits in its own group with a distinct key. Every start must meet
        // its end, or later remembered values are read from the wrong slots.
        composer.startReplaceGroup(-811211973)
        var firstNameChange = composer.rememberedValue()
        if (firstNameChange === Composer.Empty) {
            firstNameChange = CashierFirstNameChangeHandler(firstName)
            composer.updateRememberedValue(firstNameChange)
        }
        composer.endReplaceGroup()
        OutlinedTextField(
            value = firstName.value,
            onValueChange = firstNameChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_53$app_release`(),
            singleLine = true
        )
        composer.startReplaceGroup(-811206758)
        var lastNameChange = composer.rememberedValue()
        if (lastNameChange === Composer.Empty) {
            lastNameChange = CashierLastNameChangeHandler(lastName)
            composer.updateRememberedValue(lastNameChange)
        }
        composer.endReplaceGroup()
        OutlinedTextField(
            value = lastName.value,
            onValueChange = lastNameChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_54$app_release`(),
            singleLine = true
        )
        // The identity error text shows after the first attempt. The count is passed only when the
        // phone has no problem. The phone section passes it only when it does, so at most one of
        // the two fields receives it.
        MobileFormField(
            errorText = if (validationAttempts.intValue > 0) identityProblem else null,
            showPhoneError = if (validationAttempts.intValue > 0 && phoneProblem == null && identityProblem != null) validationAttempts.intValue else null,
            content = (rememberComposableLambda(-1501811250, true, CashierIdentityNumberFieldContent(identityNumber, busy)) as Function2<Composer?, Int, Unit>)
        )
        composer.startReplaceGroup(-811185674)
        var cityChange = composer.rememberedValue()
        if (cityChange === Composer.Empty) {
            cityChange = CashierCityChangeHandler(this.city)
            composer.updateRememberedValue(cityChange)
        }
        composer.endReplaceGroup()
        OutlinedTextField(
            value = this.city.value,
            onValueChange = cityChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_56$app_release`(),
            singleLine = true
        )
        composer.startReplaceGroup(-811180614)
        var districtChange = composer.rememberedValue()
        if (districtChange === Composer.Empty) {
            districtChange = CashierDistrictChangeHandler(this.district)
            composer.updateRememberedValue(districtChange)
        }
        composer.endReplaceGroup()
        OutlinedTextField(
            value = this.district.value,
            onValueChange = districtChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_57$app_release`(),
            singleLine = true
        )
        composer.startReplaceGroup(-811175398)
        var addressChange = composer.rememberedValue()
        if (addressChange === Composer.Empty) {
            addressChange = CashierAddressChangeHandler(this.address)
            composer.updateRememberedValue(addressChange)
        }
        composer.endReplaceGroup()
        // Only the address allows several lines. With a cap of 1000 characters it can grow tall.
        OutlinedTextField(
            value = this.address.value,
            onValueChange = addressChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = `ComposableSingletons$CashierScreenKt`.INSTANCE.`getLambda_58$app_release`(),
            singleLine = false
        )
        // Closes the trace section opened at the top, and only when tracing is active.
        if (isTraceInProgress()) traceEventEnd()
        return
    }
}
