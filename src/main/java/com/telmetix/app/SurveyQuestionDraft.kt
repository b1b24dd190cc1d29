/*
 * Holds one survey question while it is edited; each new draft gets a random UUID string as its
 * default key.
 */
package com.telmetix.app

import java.util.UUID

data class SurveyQuestionDraft(
    val key: String = UUID.randomUUID().toString(),
    val text: String = "",
    val type: Int = 1,
    val required: Boolean = false,
    val choicesText: String = "",
    val position: Int = 0,
    val description: String = ""
)
