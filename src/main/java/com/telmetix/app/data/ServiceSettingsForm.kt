package com.telmetix.app.data

/** The commercial settings form. */
data class ServiceSettingsForm(
    val token: String,
    val rowVersion: String?,
    val sections: List<CommercialSection>,
    val downloadTargets: List<CommercialChoice>,
)
