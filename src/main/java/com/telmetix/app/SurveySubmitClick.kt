/*
 * Runs a survey submit as a click callback: it raises the saving flag, then in a coroutine builds
 * answers from the current text and choice state, submits them and goes back. Any other exception
 * goes to the error state, and saving is cleared either way.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesSurveyAnswers
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SurveySubmitClick(
    private val coroutine: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val submit: suspend (JsonArray) -> Unit,
    private val survey: JsonObject,
    private val back: () -> Unit,
    private val texts: MutableState<Map<String, String>>,
    private val choices: MutableState<Map<String, Set<String>>>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so saving shows as true while the coroutine is pending.
        saving.value = true
        coroutine.launch {
            try {
                submit(SalesSurveyAnswers.build(survey, texts.value, choices.value))
                back()
            } catch (e: CancellationException) {
                // Cancellation must propagate instead of being shown as an error
                throw e
            } catch (e: Exception) {
                // The message may be null, which overwrites any earlier error with null.
                error.value = e.message
            } finally {
                saving.value = false
            }
        }
    }
}
