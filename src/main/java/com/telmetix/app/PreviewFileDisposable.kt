/*
 * Effect cleanup that deletes the preview's file; a null preview or file skips deletion.
 */
package com.telmetix.app

import androidx.compose.runtime.DisposableEffectResult

private class PreviewFileDisposable(
    private val currentPreview: LabelPreview?,
) : DisposableEffectResult {
    override fun dispose() {
        currentPreview?.file?.delete()
    }
}
