package com.telmetix.app

import androidx.compose.runtime.MutableState

// Alan doğrulama hatasını ekranın hata durumuna yazar.
internal class ErrorSink(private val error: MutableState<String?>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Each call overwrites the previous message, so only the latest error is shown.
        error.value = it
    }
}
