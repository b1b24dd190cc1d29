/*
 * Turns in-app link targets into typed routes for the management screens. Two top-level helpers
 * match a bare path with no host check. Each public ManagementNavigation method first requires
 * isInternal to accept the target against the base URL, then reparses the target and matches its
 * decoded path against literals or the precompiled patterns. Every one returns null or false when
 * the target is not internal or the path does not fit. Numeric ids must start with a nonzero digit
 * and fit in a Long.
 */
package com.telmetix.app

import java.net.URI
import java.net.URLDecoder

/**
 * "/satis-faturalari/15/duzenle" gives DirectDocumentEditRoute("satis-faturalari", 15). The id
 * pattern rejects zero and leading zeros, and an id too large for a Long makes the result null
 * instead of throwing.
 */
internal fun directDocumentEditRoute(path: String): DirectDocumentEditRoute? =
    Regex(
        "^/(satis-siparisleri|satis-irsaliyeleri|satis-faturalari|satis-iadeleri|" +
            "alis-faturalari|tahsilatlar|odemeler|tedarikci-odemeleri)/([1-9][0-9]*)/duzenle$"
    ).matchEntire(path)?.let { match ->
        match.groupValues[2].toLongOrNull()?.let { id ->
            DirectDocumentEditRoute(match.groupValues[1], id)
        }
    }

/**
 * "/tedarikci-odemeleri/8" gives 8; a deeper segment, a zero id or Long overflow gives null.
 */
internal fun supplierPaymentRecordId(path: String): Long? =
    Regex("^/tedarikci-odemeleri/([1-9][0-9]*)$")
        .matchEntire(path)
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull()

object ManagementNavigation {
    private val campaignDetail = Regex("^/kampanyalar/([1-9][0-9]*)$")
    private val loyaltyDetail = Regex("^/sadakat-programlari/([1-9][0-9]*)$")
    private val documentDetailPage =
        Regex("^/(satis-faturalari|satis-iadeleri|alis-faturalari|satis-siparisleri|satis-irsaliyeleri|tahsilatlar)/[1-9][0-9]*$")
    // Group 1 is the contract id, group 2 the optional "/revizyon" part and group 3 the optional
    // revision id, all read by salesContract.
    private val contractPage = Regex("^/satis-kontratlari/([1-9][0-9]*)(/revizyon(?:/([1-9][0-9]*))?)?$")
    private val ticketCorrectionPage = Regex("^/servis/fisler/([1-9][0-9]*)/duzenle$")
    private val customerWebOrderPage = Regex("^/musteriler/([1-9][0-9]*)/web-order-erisim/?$")
    private val serviceAssetPage = Regex("^/servis/varliklar/([1-9][0-9]*)(/duzenle)?$")
    // Matched by admin against the remainder after the area prefix, not the full path.
    private val adminEntry = Regex("^/([1-9][0-9]*)(/duzenle)?$")
    private val serviceRequestDetail = Regex("^/servis/basvurular/([1-9][0-9]*)$")
    private val activityPage = Regex("^/(satis-saha|servis)/aktivite(/harita)?$")
    private val activityDate = Regex("^[0-9]{4}-[0-9]{2}-[0-9]{2}$")

    // Same scheme, host and port as the base, no user info, no encoded or dot segments, and a path handled in-app.
    fun isInternal(base: String, target: String): Boolean = runCatching {
        val baseUri = URI(base)
        val uri = URI(target)
        // A missing port defaults to 443 for https and 80 otherwise, so an omitted default port
        // and an explicit one compare equal.
        val basePort = if (baseUri.port >= 0) baseUri.port else if (baseUri.scheme == "https") 443 else 80
        val port = if (uri.port >= 0) uri.port else if (uri.scheme == "https") 443 else 80
        // Any percent-escape makes rawPath differ from the decoded path, and normalize() changes a
        // path holding "." or ".." segments. An exception such as URISyntaxException from a
        // malformed target ends in false through getOrDefault.
        listOf("https", "http").contains(uri.scheme) && uri.scheme == baseUri.scheme &&
            uri.host.equals(baseUri.host, ignoreCase = true) && basePort == port && uri.rawUserInfo == null &&
            uri.rawPath == uri.path && uri.normalize().path == uri.path && isPath(uri.path)
    }
        .getOrDefault(false)

    // Alternatives are tried left to right and the first true one wins. In the long prefix list a
    // path matches an entry or anything below it, except that "/urunler" and "/musteriler" count
    // there only as exact matches.
    private fun isPath(path: String): Boolean = path == "/" ||
        path.matches(Regex("^/satis-kontratlari(?:/(?:yeni|kaydet|[1-9][0-9]*(?:/(?:kapat|revizyon(?:/[1-9][0-9]*(?:/(?:gonder|karar))?)?))?))?$")) ||
        path.matches(Regex("^/kampanyalar(?:/(?:yeni|modul|kaydet|[1-9][0-9]*(?:/durum)?))?$")) ||
        path.matches(Regex("^/sadakat-programlari(?:/(?:yeni|[1-9][0-9]*(?:/(?:durum|cikis-kurali|hedefler|hedefleri-kesinlestir|musteriler(?:/[1-9][0-9]*/cikar)?))?))?$")) ||
        setOf("/satis-saha/aktivite", "/satis-saha/aktivite/harita", "/musteriler/olustur", "/musteriler/excel", "/musteriler/excel/sablon", "/urunler/excel", "/urunler/excel/sablon").contains(path) ||
        path.matches(Regex("^/musteriler/[1-9][0-9]*/duzenle$")) ||
        setOf("/dashboard/urunler", "/satis-saha").contains(path) ||
        path.matches(Regex("^/satis-saha/anketler(?:/(?:yeni|musteri-sablonu|[1-9][0-9]*(?:/(?:sonuclar[.]xlsx|yanitlar(?:/[1-9][0-9]*)?))?))?$")) ||
        path.matches(Regex("^/satis-saha/rotalar/(?:yeni|[1-9][0-9]*(?:/(?:duzenle|musteri))?)$")) ||
        path.matches(Regex("^/satis-saha/(?:sayimlar|personel-hesaplari)(?:/[1-9][0-9]*)?$")) ||
        listOf(
            "/servis/sms", "/alis-faturalari", "/alis-iadeleri", "/araclar", "/b2c-ayarlari", "/b2c-siparisleri", "/bildirimler",
            "/cikti-tasarimlari", "/depolar", "/fiyat-listeleri", "/kasa-yonetimi", "/kullanicilar",
            "", "/musteri-cari", "/musteri-tanimlari", "/musteriler", "/odemeler",
            "/olcu-birimleri", "/personeller", "/profil/hesap-silme", "/raporlar/cari-yaslandirma",
            "/raporlar/karlilik", "/raporlar/market", "/raporlar/odeme-kontrol",
            "/raporlar/personel-odemeleri", "/raporlar/satis", "/raporlar/stok",
            "/raporlar/urun-alis-satis", "/roller", "/satis-faturalari", "/satis-iadeleri",
            "/satis-irsaliyeleri", "/satis-siparisleri", "/satis-teklifleri", "/servis/aktivite",
            "/servis/basvurular", "/servis/degerlendirmeler", "/servis/fisler", "/servis/konumlar",
            "/servis/takvim", "/servis/varliklar", "/stok", "/stok-transferleri", "/subeler",
            "/tahsilatlar", "/tedarikci-cari", "/tedarikci-odemeleri", "/tedarikci-tanimlari",
            "/tedarikciler", "/urun-tanimlari", "/urunler", "/yonetim/denetim-kayitlari",
            "/yonetim/finans-sms", "/yonetim/kullanici-cihazlari", "/yonetim/mobil-kararlar",
            "/yonetim/servis-ayarlari", "/yonetim/sms-entegrasyonu", "/yonetim/sunucu-kaynaklari",
            "/mobil/moduller", "",
        ).any { path == it || (it !in listOf("/urunler", "/musteriler") && path.startsWith("$it/")) } ||
        listOf("/raporlar/satis", "/raporlar/cari-yaslandirma", "/tahsilatlar", "/musteriler", "/satis-siparisleri").contains(path) ||
        path.matches(Regex("^/(musteriler|depolar|tahsilatlar|satis-siparisleri)/[1-9][0-9]*$")) ||
        path.matches(Regex("^/urunler/(olustur|toplu-etiket|toplu-barkod-uret|[1-9][0-9]*(/(duzenle|etiket))?)$")) ||
        path.matches(Regex("^/yardim/(?:(?:genel|web|ios|android)/)?[a-z0-9-]+[.]html$")) ||
        path == "/profil/sifre-degistir" ||
        listOf("/profil/hesap-silme", "/profil/hesap-silme/dogrula").contains(path) ||
        listOf("/yonetim/servis-ayarlari", "/servis/varliklar", "/servis/fisler", "/servis/basvurular", "/servis/konumlar", "/servis/ziyaretim", "/b2c-ayarlari", "/subeler", "/kullanicilar", "/roller")
            .any { path == it || path.startsWith("$it/") } ||
        path.matches(Regex("^/musteriler/[1-9][0-9]*/web-order-erisim/?$"))

    fun serviceRequests(base: String, target: String): ServiceRequestsRoute? {
        if (!isInternal(base, target)) return null
        val path = URI(target).path
        return when {
            // The list page gives no request id; "/servis/basvurular/42" gives 42 and any deeper
            // path gives null.
            path == "/servis/basvurular" -> ServiceRequestsRoute(null)
            else -> serviceRequestDetail.matchEntire(path)?.groupValues?.get(1)?.toLongOrNull()
                ?.let(::ServiceRequestsRoute)
        }
    }

    fun campaign(base: String, target: String): CampaignRoute? {
        if (!isInternal(base, target)) return null
        val uri = URI(target)
        return when {
            // The list gives a null id, "yeni" gives 0 or a query-supplied id, and
            // "/kampanyalar/<id>" gives that id.
            uri.path == "/kampanyalar" -> CampaignRoute(null)
            uri.path == "/kampanyalar/yeni" -> {
                val requestedId = uri.rawQuery?.split('&').orEmpty()
                    .firstOrNull { it.startsWith("") }?.substringAfter('=')
                // With no query the route carries 0. Otherwise the extracted text must parse to a
                // Long above zero, or the whole result is null rather than 0.
                if (requestedId == null) CampaignRoute(0) else requestedId.toLongOrNull()
                    ?.takeIf { it > 0 }?.let(::CampaignRoute)
            }
            else -> campaignDetail.matchEntire(uri.path)?.groupValues?.get(1)?.toLongOrNull()?.let(::CampaignRoute)
        }
    }

    // The list gives LoyaltyRoute() with its defaults and "yeni" gives id 0. For a detail path the
    // "page" query value is raised to at least 1 and defaults to 1: "page=3" gives 3, "page=0" or
    // "page=x" gives 1.
    fun loyalty(base: String, target: String): LoyaltyRoute? {
        if (!isInternal(base, target)) return null
        val uri = URI(target)
        return when {
            uri.path == "/sadakat-programlari" -> LoyaltyRoute()
            uri.path == "/sadakat-programlari/yeni" -> LoyaltyRoute(0)
            else -> loyaltyDetail.matchEntire(uri.path)?.groupValues?.get(1)?.toLongOrNull()
                ?.let { id ->
                    val requestedPage = uri.rawQuery?.split('&').orEmpty()
                        .firstOrNull { it.startsWith("page=") }?.substringAfter('=')
                        ?.toIntOrNull()
                        ?.coerceAtLeast(1)
                        ?: 1
                    LoyaltyRoute(id, requestedPage)
                }
        }
    }

    internal fun salesContract(base: String, target: String): ContractDestination? {
        if (!isInternal(base, target)) return null
        val path = URI(target).path
        return when (path) {
            "/satis-kontratlari" -> ContractDestination.List
            "/satis-kontratlari/yeni" -> ContractDestination.Edit(0)
            else -> {
                val match = contractPage.matchEntire(path) ?: return null
                val id = match.groupValues[1].toLongOrNull() ?: return null
                when {
                    // "/satis-kontratlari/5" gives Detail(5), "/5/revizyon" gives Edit(5, null),
                    // "/5/revizyon/2" gives Edit(5, 2); a revision id overflowing Long returns
                    // null.
                    match.groups[2] == null -> ContractDestination.Detail(id)
                    match.groups[3] == null -> ContractDestination.Edit(id, null)
                    else -> ContractDestination.Edit(id, match.groups[3]?.value?.toLongOrNull() ?: return null)
                }
            }
        }
    }

    // Accepts the web-order page with or without a trailing slash.
    fun customerWebOrder(base: String, target: String): Long? =
        if (!isInternal(base, target)) null
        else customerWebOrderPage.matchEntire(URI(target).path)?.groupValues?.get(1)?.toLongOrNull()

    fun serviceAsset(base: String, target: String): ServiceAssetRoute? {
        if (!isInternal(base, target)) return null
        val uri = URI(target)
        when (uri.path) {
            "/servis/varliklar" -> {
                // URLDecoder turns '+' into a space. A malformed escape makes it throw, and the
                // search then falls back to empty.
                val query = uri.rawQuery?.split('&').orEmpty()
                    .firstOrNull { it.startsWith("query=") }
                    ?.substringAfter('=')
                    ?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault("") }
                    .orEmpty()
                // The search text is cut to 200 characters. "/servis/varliklar/olustur" below is
                // the create form with no id.
                return ServiceAssetRoute(null, false, query.take(200))
            }
            "/servis/varliklar/olustur" -> return ServiceAssetRoute(null, true)
        }
        val match = serviceAssetPage.matchEntire(uri.path) ?: return null
        val id = match.groupValues[1].toLongOrNull() ?: return null
        // "/servis/varliklar/9" gives id 9 with the flag false, and "/9/duzenle" sets it true.
        return ServiceAssetRoute(id, match.groups[2] != null)
    }

    // Returns the decoded path itself, such as "/tahsilatlar/12", for the listed document kinds;
    // edit or deeper paths give null.
    fun documentDetail(base: String, target: String): String? =
        if (!isInternal(base, target)) null
        else URI(target).path.takeIf(documentDetailPage::matches)

    fun ticketCorrection(base: String, target: String): Long? =
        if (!isInternal(base, target)) null
        else ticketCorrectionPage.matchEntire(URI(target).path)?.groupValues?.get(1)?.toLongOrNull()

    fun geliverSettings(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/b2c-ayarlari/geliver"

    // The exact match means "/b2c-ayarlari/geliver" is true only for geliverSettings.
    fun marketSettings(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/b2c-ayarlari"

    fun admin(base: String, target: String): AdminRoute? {
        if (!isInternal(base, target)) return null
        val path = URI(target).path
        // The first AdminArea in entry order whose prefix equals the path or is followed by '/'
        // wins, so a prefix followed directly by other letters does not match.
        val area = AdminArea.entries.firstOrNull { path == it.prefix || path.startsWith(it.prefix + "/") } ?: return null
        val rest = path.removePrefix(area.prefix)
        // After the prefix, empty gives the list, "/olustur" the create form, "/12" entry 12 and
        // "/12/duzenle" entry 12 with the edit flag. Anything else gives null.
        if (rest.isEmpty()) return AdminRoute(area)
        if (rest == "/olustur") return AdminRoute(area, null, true)
        val match = adminEntry.matchEntire(rest) ?: return null
        return AdminRoute(area, match.groupValues[1].toLongOrNull() ?: return null, match.groups[2] != null)
    }

    fun help(base: String, target: String): HelpRoute? {
        if (!isInternal(base, target)) return null
        val uri = URI(target)
        // helpRoute receives the still-encoded path with the raw query reattached after '?'.
        return helpRoute(uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
    }

    fun serviceCalendar(base: String, target: String): ServiceCalendarRoute? {
        if (!isInternal(base, target)) return null
        val uri = URI(target)
        if (uri.path != "/servis/takvim") return null
        // Pairs are split on '&' without percent-decoding, and value() returns the first pair
        // whose key matches.
        val query = uri.rawQuery?.split('&').orEmpty()
        fun value(key: String) = query.firstOrNull { it.startsWith("$key=") }?.substringAfter('=')
        // A malformed day is dropped without failing the route. Mode falls back to "month" when
        // absent or not accepted, and personnel must be a positive Long.
        return ServiceCalendarRoute(
            day = value("day")?.takeIf(activityDate::matches),
            mode = value("mode")?.takeIf { it in setOf("day", "", "month") } ?: "month",
            personnel = value("personnel")?.toLongOrNull()?.takeIf { it > 0 },
        )
    }

    // These boolean checks need an exact decoded path, so a trailing slash or deeper segment gives
    // false.
    fun financeSms(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/yonetim/finans-sms"

    fun smsIntegration(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/yonetim/sms-entegrasyonu"

    // Null means no match, false the "/servis/sms" page and true
    // "/yonetim/sms-entegrasyonu/sablonlar".
    fun serviceSms(base: String, target: String): Boolean? = when {
        !isInternal(base, target) -> null
        URI(target).path == "/servis/sms" -> false
        URI(target).path == "/yonetim/sms-entegrasyonu/sablonlar" -> true
        else -> null
    }

    fun serviceSettings(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/yonetim/servis-ayarlari"

    fun branchLocations(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/servis/konumlar"

    fun fieldActivity(base: String, target: String): FieldActivityRoute? {
        if (!isInternal(base, target)) return null
        val uri = URI(target)
        val match = activityPage.matchEntire(uri.path) ?: return null
        val query = uri.rawQuery?.split('&').orEmpty()
        fun value(key: String) = query.firstOrNull { it.startsWith("$key=") }
            ?.substringAfter('=')
            ?.takeIf { it.isNotBlank() }
        val day = value("day")
        // Unlike serviceCalendar, a present but malformed day rejects the whole route, and blank
        // values count as absent.
        if (day != null && !activityDate.matches(day)) return null
        // "satis-saha" sets sales and "/harita" sets map. Status names match case-insensitively,
        // so "Open" gives 1. Otherwise a number from 0 to 2 is kept, and "5" leaves status null.
        return FieldActivityRoute(
            sales = match.groupValues[1] == "satis-saha",
            day = day,
            map = match.groups[2] != null,
            personnel = value("personnelId")?.toLongOrNull()?.takeIf { it > 0 },
            status = when (value("status")?.lowercase()) {
                "notstarted" -> 0
                "open" -> 1
                "closed" -> 2
                else -> value("status")?.toIntOrNull()?.takeIf { it in 0..2 }
            },
        )
    }

    // Same three-way result as serviceSms: false for the deletion page, true for its "dogrula"
    // step.
    fun accountDeletion(base: String, target: String): Boolean? = when {
        !isInternal(base, target) -> null
        URI(target).path == "/profil/hesap-silme" -> false
        URI(target).path == "/profil/hesap-silme/dogrula" -> true
        else -> null
    }

    fun isPasswordChange(base: String, target: String): Boolean =
        isInternal(base, target) && URI(target).path == "/profil/sifre-degistir"

    data class ServiceRequestsRoute(val requestId: Long?)

    data class CampaignRoute(val id: Long?)
}
