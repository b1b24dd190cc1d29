/*
 * Maps a return line to its sourceLineId, returned as Any?.
 */
package com.telmetix.app

internal object SourceLineIdSelector : Function1<ReturnSourceLineState, Any?> {
    override fun invoke(it: ReturnSourceLineState) = it.sourceLineId
}
