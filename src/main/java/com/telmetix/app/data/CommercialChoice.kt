package com.telmetix.app.data

/**
 * One entry of a commercial field's choice list: the value sent to the server and the label shown.
 * An empty value stands for "all" or "none".
 */
data class CommercialChoice(val value: String, val label: String)
