/*
 * Returns each document line's own key, typed as Any, for identifying lines.
 */
package com.telmetix.app

private object LineKeySelector : Function1<DocumentLineState, Any> {
    override fun invoke(line: DocumentLineState): Any = line.key
}
