package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state of the decision text field.
internal fun marketDecisionTextState(): MutableState<String> = mutableStateOf("")
