/*
 * A no-argument callback that hands runWork the scope, busy flag, identity, origin and error
 * state, with a generatePdf call for one record as the block.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

class GeneratePdfAction(private val record: Long?, private val context: Context, private val identity: MobileSessionScope, private val origin: String, private val preview: MutableState<LabelPreview?>, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val error: MutableState<String?>) : () -> Unit {
    override fun invoke() = runWork(scope, busy, identity, origin, error) {
        // The record must be non-null by the time this runs, or it throws here.
        generatePdf(context, identity, origin, preview, record!!, null)
    }
}
