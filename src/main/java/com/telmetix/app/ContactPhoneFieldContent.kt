/*
 * Renders the customer phone input bound to contactPhone, disabled while the day is locked or a
 * request is busy.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiContactPhoneField

@Composable
internal fun ContactPhoneFieldContent(
    dayLocked: Boolean,
    createCustomer: MutableState<Boolean>,
    contactPhone: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // The label depends on the current createCustomer value through requiredLabel.
    KobiContactPhoneField(
        label = "Müşteri telefon numarası".requiredLabel(createCustomer.value),
        number = contactPhone.value,
        onNumberChange = { value -> contactPhone.value = value },
        enabled = !dayLocked && !busy.value,
        validateOnBlur = false,
    )
}
