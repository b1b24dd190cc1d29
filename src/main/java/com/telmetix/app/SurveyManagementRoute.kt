/*
 * Holds the screen parameters; every field has a default, so an empty constructor call works.
 */
package com.telmetix.app

data class SurveyManagementRoute(
    val mode: String = "",
    val id: Long? = null,
    val response: Long? = null,
    val search: String = "",
    val active: Boolean? = null,
    val routeId: Long? = null,
)
