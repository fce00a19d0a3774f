package org.mimeza.v2.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Security
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the GitHub releases server, which these machines cannot reach. An HTTPS server on
 * 127.0.0.1 (stubs/hosts points api.github.com and github.com there; its certificate is in
 * stubs/stand-in.jks) that answers the releases list and serves the release files, redirecting
 * once as GitHub does. The list is built from a folder of releases: one folder per tag, holding
 * the release's files and its notes (notes.md). GitHub lists no drafts to other users, and a tag
 * with a pre-release suffix is marked prerelease.
 */
class ReleasesStandIn(private val releases: File, port: Int = 443) : AutoCloseable {
    val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val keys = KeyStore.getInstance("JKS").apply { File(KEYSTORE).inputStream().use { load(it, PASSWORD) } }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
        // Under Robolectric, Conscrypt is the first provider, and the JDK's own server then fails
        // its handshake with Conscrypt's client.
        val tls = Security.getProvider("Conscrypt")?.let { SSLContext.getInstance("TLS", it) } ?: SSLContext.getInstance("TLS")
        server.httpsConfigurator = HttpsConfigurator(tls.apply { init(managers.keyManagers, null, null) })
        server.createContext("/repos/$REPOSITORY/releases") { it.send(200, list().toString().toByteArray()) }
        server.createContext("/$REPOSITORY/releases/download/") {
            it.responseHeaders.add("Location", "/stand-in/files/" + it.requestURI.path.substringAfter("/releases/download/"))
            it.send(302, ByteArray(0))
        }
        server.createContext("/stand-in/files/") { exchange ->
            val file = File(releases, exchange.requestURI.path.removePrefix("/stand-in/files/"))
            if (file.isFile && file.canonicalPath.startsWith(releases.canonicalPath)) exchange.send(200, file.readBytes()) else exchange.send(404, ByteArray(0))
        }
        server.start()
    }

    private fun list() = JSONArray().apply {
        releases.listFiles { it: File -> it.isDirectory }.orEmpty().sortedBy { it.name }.forEach { release ->
            put(JSONObject()
                .put("tag_name", release.name)
                .put("body", File(release, "notes.md").takeIf { it.isFile }?.readText().orEmpty())
                .put("draft", false)
                .put("prerelease", release.name.contains('-'))
                .put("assets", JSONArray().apply {
                    release.listFiles { it: File -> it.isFile && it.name != "notes.md" }.orEmpty().sortedBy { it.name }.forEach { file ->
                        val digest = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
                        put(JSONObject().put("name", file.name).put("size", file.length()).put("state", "uploaded")
                            .put("browser_download_url", "https://github.com/$REPOSITORY/releases/download/${release.name}/${file.name}")
                            .put("digest", "sha256:$digest"))
                    }
                }))
        }
    }

    private fun HttpExchange.send(status: Int, body: ByteArray) {
        sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)

    companion object {
        const val REPOSITORY = "example-dev/MetroidPrimePortVR"
        private val KEYSTORE = System.getProperty("javax.net.ssl.trustStore", "stubs/stand-in.jks")
        private val PASSWORD = "stand-in".toCharArray()
    }
}

/** Runs the stand-in on its own: the releases folder is the first argument. */
fun main(args: Array<String>) {
    val releases = File(args.getOrElse(0) { "stubs/releases" })
    ReleasesStandIn(releases)
    println("Serving the releases in $releases on https://127.0.0.1:443")
}
