package com.telmetix.app

/** Screen texts that ChangeOwnPasswordScreen reads by platform. */
object AppStrings {
    @Suppress("ClassName")
    object android {
        const val appBarTitle = "Şifre değiştir"
        const val backButtonLabel = "Geri"
        const val retryButtonLabel = "Tekrar dene"
    }
}
