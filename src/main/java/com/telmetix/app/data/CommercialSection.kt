package com.telmetix.app.data

import com.google.gson.annotations.SerializedName

/**
 * Generated equality compares fields in order, element by element.
 */
data class CommercialSection(
    val title: String,
    val fields: List<CommercialField>,
    // The section's command buttons (service settings); absent for most forms.
    @SerializedName("commands") private val commandNames: List<String>? = null,
) {
    val commands: List<String> get() = commandNames.orEmpty()
}
