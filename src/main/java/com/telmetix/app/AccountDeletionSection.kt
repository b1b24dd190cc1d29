package com.telmetix.app

// Describes one titled paragraph block on the deletion information screen.
data class AccountDeletionSection(
    val title: String,
    val paragraphs: List<String>,
)
