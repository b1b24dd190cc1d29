package com.telmetix.app

import androidx.compose.ui.graphics.Color

/** Green of a document's advance (post/approve) button. */
val Success = Color(0xFF15803D)
