/*
 * Stores each Long through setEditorStage after toInt, which keeps only its low 32 bits.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

class SurveyEditorStageListener(
    private val stage: MutableIntState,
) : (Long) -> Unit {
    override fun invoke(it: Long) = setEditorStage(stage, it.toInt())
}
