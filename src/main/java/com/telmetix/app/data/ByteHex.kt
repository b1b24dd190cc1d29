package com.telmetix.app.data

// Formats a byte as two lowercase hex digits.
internal val ByteHex: (Byte) -> CharSequence = { "%02x".format(it) }
