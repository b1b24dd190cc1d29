/*
 * Holds a settings form's token, sections, readiness summary, optional URLs and warning, plus
 * flags saying whether POS, Shopier and Geliver configurations were already saved.
 */
package com.telmetix.app.data

data class MarketSettingsForm(
    val token: String,
    val sections: List<CommercialSection>,
    val readiness: MarketReadiness,
    val hasLogo: Boolean,
    val storeUrl: String?,
    val iyzicoBackUrl: String?,
    val iyzicoWebhookUrl: String?,
    val hasSavedPosConfiguration: Boolean,
    val hasSavedShopierConfiguration: Boolean,
    val hasSavedGeliverConfiguration: Boolean,
    val warning: String?,
)
