package com.telmetix.app.data

/** The server's answer to a settings change: the text to show. */
data class ServiceSettingsResult(val message: String)
