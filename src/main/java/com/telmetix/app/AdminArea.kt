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
    ;

    companion object {
        // MobileAdminScreen names two areas of a larger program that this build has not, and no
        // path leads to them: a broker's record is edited from its detail as a user's is, and no
        // area here is an investor's (so the detail's edit button never turns into "Davet Et").
        val Brokers: AdminArea = Users
        val Investors: AdminArea? = null
    }
}
