package com.telmetix.app

import com.google.gson.JsonObject

// Stable list key for an invoice row.
internal val InvoiceIdLabel: (JsonObject) -> Any = { row -> "i-${row.long("invoiceId")}" }
