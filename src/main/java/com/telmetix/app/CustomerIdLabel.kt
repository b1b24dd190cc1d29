package com.telmetix.app

import com.google.gson.JsonObject

// Stable list key for a customer row.
internal val CustomerIdLabel: (JsonObject) -> Any = { row -> "c-${row.long("id")}" }
