/*
 * Turns a ticket's contact actions into a lambda with a FlowRowScope receiver, so a flow row can
 * take them as its content.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

/**
 * Holds the ticket and permission set so the flow-row lambda can forward them unchanged.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
private class ServiceActionFlowContent(private val ticket: JsonObject, private val permissions: Set<String>) {
    @Composable
    operator fun FlowRowScope.invoke() = ServiceCustomerContactActions(ticket, permissions)
}

/** The ticket's contact actions in the card's action row. */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal fun serviceActionContent(ticket: JsonObject, permissions: Set<String>): @Composable FlowRowScope.() -> Unit =
    { with(ServiceActionFlowContent(ticket, permissions)) { invoke() } }
