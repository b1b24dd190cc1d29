package com.telmetix.app

// Identifies an administration area.
enum class AdminArea(
    val key: String,
    val prefix: String,
    val title: String,
    val record: String,
) {
    /**
     * Declaration order fixes the ordinals and the order of entries.
     */
    Branches("branches", "/subeler", "Şube yönetimi", "Şube"),
    Users("users", "/kullanicilar", "Kullanıcı yönetimi", "Kullanıcı"),
    Roles("roles", "/roller", "Rol ve yetki yönetimi", "Rol"),
}
