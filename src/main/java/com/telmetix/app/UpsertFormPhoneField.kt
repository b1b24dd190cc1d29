/*
 * Wraps KobiContactPhoneField for the phone number, and each edit marks the phone as edited before
 * the value goes to setPhone. Blur validation is on only while no save attempt has been counted.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiContactPhoneField

@Composable
private fun UpsertFormPhoneField(
    phone: String,
    phoneEditedState: MutableState<Boolean>,
    setPhone: (String) -> Unit,
    attemptsState: MutableIntState,
) {
    KobiContactPhoneField(
        label = "Telefon numarası",
        number = phone,
        onNumberChange = { value ->
            upsertFormSetPhoneEdited(phoneEditedState, true)
            setPhone(value)
        },
        validateOnBlur = upsertFormAttempts(attemptsState) == 0,
    )
}
