/*
 * Bundles customer option lists, price lists and one flag defaulting to false.
 */
package com.telmetix.app.data

data class CustomerOptions(
    val types: List<OptionItem>,
    val subTypes: List<OptionItem>,
    val classes: List<OptionItem>,
    val categories: List<OptionItem>,
    val priceLists: List<PriceListOption>,
    val tabdkLicenseRequired: Boolean = false,
)
