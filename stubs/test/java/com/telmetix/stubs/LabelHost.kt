/*
 * Part of the server stand-in (see StubServer): the carrier's label host, which can't be had here. The
 * app opens only https label addresses, so the stand-in's Geliver labels are served over TLS by a second
 * MockWebServer on 127.0.0.1, with a certificate made here for that address (okhttp-tls HeldCertificate).
 * The JVM's default trust store is pointed at a store that holds this certificate alone, so the app's own
 * OkHttp client trusts the label host as it would the carrier's.
 */
package com.telmetix.stubs

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object LabelHost {
    private val labels = ConcurrentHashMap<String, ByteArray>()

    private val server by lazy {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("label-host", certificate.certificate) }
        val file = File.createTempFile("label-host-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "label-host".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "label-host")
        MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = labels[request.requestUrl?.pathSegments?.lastOrNull()]
                    ?.let { MockResponse().setHeader("Content-Type", "application/pdf").setBody(okio.Buffer().write(it)) }
                    ?: MockResponse().setResponseCode(404)
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    /** Starts the host and sets the trust store; before the app builds its label client. */
    fun start() {
        server
    }

    /** Keeps a label file and gives its https address. */
    fun publish(name: String, pdf: ByteArray): String {
        labels[name] = pdf
        return "https://127.0.0.1:${server.port}/labels/$name"
    }
}
