package com.telmetix.app

import android.content.Context
import android.text.format.Formatter

// A byte count as the server resources screen shows it (ServerResourcesDetailsItem); missing or not numeric gives "—".
internal fun Context.formatBytes(raw: String): String = raw.toLongOrNull()?.let { Formatter.formatFileSize(this, it) } ?: "—"
