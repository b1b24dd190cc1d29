/*
 * Filters raw permission names by the enabled field modules, keeping every permission no rule
 * names; a null flag counts as disabled.
 */
package com.telmetix.app.data

data class FieldModuleFeatures(
    val salesFieldEnabled: Boolean? = null,
    val fieldResearchEnabled: Boolean? = null
) {
    fun effectivePermissions(type: String?, raw: Collection<String>): Set<String> =
        raw.filterTo(mutableSetOf()) { permission ->
            when {
                // Checked before the prefix rule, so surveys follow fieldResearchEnabled alone,
                // not salesFieldEnabled.
                permission == "Sales.Field.ManageSurveys" -> fieldResearchEnabled == true
                permission.startsWith("Sales.Field.") -> salesFieldEnabled == true
                permission == "Service.FieldDays.ManageOwn" && type == "SalesRepresentative" -> salesFieldEnabled == true
                else -> true
            }
        }
}
