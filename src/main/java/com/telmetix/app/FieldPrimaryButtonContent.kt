/*
 * Captures a RowScope together with its row content, and replays that content against the scope
 * when invoked without arguments.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class FieldPrimaryButtonContent(
    private val content: @Composable RowScope.() -> Unit,
    private val scope: RowScope,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = content(scope)
}
