/*
 * Groups four option lists: types, subtypes, classes and categories.
 */
package com.telmetix.app.data

data class SupplierOptions(
    val types: List<OptionItem>,
    val subTypes: List<OptionItem>,
    val classes: List<OptionItem>,
    val categories: List<OptionItem>,
)
