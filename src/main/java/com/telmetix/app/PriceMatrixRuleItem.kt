/*
 * Renders one apply-to-all rule row in a lazy list. It takes the rule at index from items and
 * draws it with MatrixRule, using a PriceMatrixRuleAction that is remembered for as long as the
 * same global state object is passed in.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

class PriceMatrixRuleItem(
    private val items: List<JsonObject>,
    private val global: MutableState<List<JsonObject>>,
    private val busy: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val rule = items[index]
        val value = remember(global) { PriceMatrixRuleAction(busy, global) }
        MatrixRule(rule, null, "", value)
    }
}
