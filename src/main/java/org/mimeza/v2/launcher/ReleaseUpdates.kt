/*
 * Checks a GitHub releases listing for a newer Quest APK and downloads it with SHA-256
 * verification. latest fetches the release JSON through text, which opens its stream with
 * connection, and hands it to select; select uses compare to keep only the highest acceptable tag
 * and builds a Release from its assets. download needs that Release: it settles the expected
 * digest, either from the asset's own digest or from SHA256SUMS.txt via checksum, then streams and
 * hashes the APK. The object keeps no mutable state, only constants and regexes.
 */
package org.mimeza.v2.launcher

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONArray

object ReleaseUpdates {
    const val PAGE = "https://github.com/example-dev/MetroidPrimePortVR/releases"
    /**
     * select accepts asset download URLs only if they start with this prefix.
     */
    private const val ASSETS = "$PAGE/download/"
    /**
     * Groups 1 to 3 are major, minor and patch, group 4 the pre-release tag and group 5 its
     * number. Leading zeros are rejected, which is what lets compare order numbers by length.
     */
    private val version = Regex("^v?(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)(?:-(alpha|beta|rc)\\.(0|[1-9][0-9]*))?$")
    private val sha = Regex("[0-9a-fA-F]{64}")

    data class Release(val version: String, val notes: String, val name: String, val url: String, val size: Long, val digest: String, val checksumUrl: String, val page: String)

    // Numeric parts compare by length first, then lexically; a missing pre-release tag ranks above alpha/beta/rc.
    fun compare(a: String, b: String): Int {
        // If either string fails to parse, the result is 0. So when current does not parse,
        // select's compare(tag, current) <= 0 skips every release and no update is offered.
        val x = version.matchEntire(a)?.groupValues ?: return 0
        val y = version.matchEntire(b)?.groupValues ?: return 0
        for (i in 1..5) {
            val diff = if (i == 4) {
                val order = listOf("alpha", "beta", "rc", "")
                // An absent tag is "" at index 3, so 1.2.0 ranks above 1.2.0-rc.1, and rc ranks
                // above beta and alpha.
                order.indexOf(x[i]).compareTo(order.indexOf(y[i]))
            } else x[i].length.compareTo(y[i].length).takeUnless { it == 0 } ?: x[i].compareTo(y[i])
            if (diff != 0) return diff
        }
        return 0
    }

    fun select(releases: JSONArray, current: String, previews: Boolean): Release? {
        var newer: Release? = null
        for (index in 0 until releases.length()) {
            val item = releases.getJSONObject(index)
            val tag = item.optString("tag_name")
            val preview = item.optBoolean("prerelease")
            // Drafts, malformed tags and tags not newer than current are skipped. With previews
            // off, a release is also dropped if it is flagged prerelease or its tag has a hyphen.
            if (item.optBoolean("draft") || !version.matches(tag) || compare(tag, current) <= 0 || !previews && (preview || tag.contains('-'))) continue
            // A tag that does not beat the best candidate so far is skipped, so the loop's result
            // is the highest qualifying release.
            if (newer != null && compare(tag, newer.version) <= 0) continue
            val clean = tag.removePrefix("v")
            // For example, tag v1.2.3 expects an asset named MimeZa-v1.2.3-Quest.apk.
            val expected = "MimeZa-v$clean-Quest.apk"
            val assets = item.optJSONArray("assets") ?: continue
            var url = ""
            var digest = ""
            var checksum = ""
            var size = 0L
            for (a in 0 until assets.length()) {
                val asset = assets.getJSONObject(a)
                val download = asset.optString("browser_download_url")
                // Only assets in the uploaded state with a URL under ASSETS are used.
                if (!download.startsWith(ASSETS) || asset.optString("state") != "uploaded") continue
                if (asset.optString("name") == "SHA256SUMS.txt") checksum = download
                if (asset.optString("name") == expected) {
                    url = download
                    size = asset.optLong("size")
                    val value = asset.optString("digest")
                    // The digest is kept only when it has the form sha256: followed by 64 hex
                    // characters, lowercased. Otherwise it stays empty and download falls back to
                    // the checksum file.
                    digest = if (value.startsWith("sha256:") && sha.matches(value.removePrefix("sha256:"))) value.removePrefix("sha256:").lowercase() else ""
                }
            }
            // The size must be from 1 byte to 2^31 bytes. A positive size also keeps download's
            // percentage division away from zero.
            if (url.isNotEmpty() && size in 1L..2147483648L) {
                newer = Release(clean, item.optString("body"), expected, url, size, digest, checksum, "$PAGE/tag/$tag")
            }
        }
        return newer
    }

    fun checksum(text: String, name: String): String {
        // Each line is a hash, whitespace, an optional '*' binary marker, then the file name.
        val matches = Regex("^([0-9a-fA-F]{64})[ \\t]+\\*?(.+)$").let { rx ->
            text.lineSequence().mapNotNull { rx.matchEntire(it.trim()) }.filter { it.groupValues[2] == name }.toList()
        }
        // Exactly one matching line yields its hash. None or duplicates give "", which download
        // then rejects.
        return matches.singleOrNull()?.groupValues?.get(1)?.lowercase().orEmpty()
    }

    private fun connection(address: String): HttpURLConnection {
        var current = URL(address)
        repeat(8) {
            require(current.protocol == "https") { "Update downloads require HTTPS." }
            val c = current.openConnection() as HttpURLConnection
            // Redirects are followed by hand so the HTTPS requirement is checked on every hop, up
            // to 8.
            c.instanceFollowRedirects = false
            c.connectTimeout = 15_000
            c.readTimeout = 30_000
            c.setRequestProperty("User-Agent", "MimeZa-Quest-Updater")
            c.setRequestProperty("Accept", "application/vnd.github+json")
            val code = c.responseCode
            if (code in listOf(301, 302, 303, 307, 308)) {
                val target = c.getHeaderField("Location")
                c.disconnect()
                require(!target.isNullOrEmpty()) { "Invalid update redirect." }
                // A relative Location is resolved against the current URL.
                current = URL(current, target)
                return@repeat
            }
            if (code != 200) {
                c.disconnect()
                error("GitHub returned HTTP $code. Please try again later.")
            }
            // The caller owns the open connection and must disconnect it.
            return c
        }
        error("Too many update redirects.")
    }

    /**
     * The default limit is 8 MiB.
     */
    suspend fun text(url: String, limit: Long = 8L * 1024 * 1024): String = connection(url).let { c ->
        try {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(16_384)
            c.inputStream.use { input ->
                while (true) {
                    currentCoroutineContext().ensureActive()
                    val count = input.read(buffer)
                    if (count < 0) break
                    // The check runs before writing, so the buffer never grows past the limit.
                    require(output.size().toLong() + count <= limit) { "Release information is too large." }
                    output.write(buffer, 0, count)
                }
            }
            output.toString(Charsets.UTF_8.name())
        } finally { c.disconnect() }
    }

    /**
     * Only the first page of up to 100 releases is examined.
     */
    suspend fun latest(current: String, previews: Boolean): Release? = select(JSONArray(text("https://api.github.com/repos/example-dev/MetroidPrimePortVR/releases?per_page=100")), current, previews)

    suspend fun download(release: Release, file: File, progress: (Int) -> Unit) {
        // A checksum file is read with a 1 MiB limit, and only when the release carries no digest.
        val expected = release.digest.ifEmpty {
            require(release.checksumUrl.isNotEmpty()) { "This release has no SHA-256 checksum. Please update manually from GitHub." }
            checksum(text(release.checksumUrl, 1024L * 1024), release.name)
        }
        require(sha.matches(expected)) { "No unambiguous checksum was found for this APK." }
        val c = connection(release.url)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            var done = 0L
            var shown = -1
            c.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(65_536)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        done += count
                        // Reading stops as soon as the stream goes past the published size.
                        require(done <= release.size) { "APK exceeds the published download size." }
                        digest.update(buffer, 0, count)
                        output.write(buffer, 0, count)
                        // For example, 50 of 200 bytes gives 25. Progress is reported only when
                        // the percentage changes.
                        val percent = (done * 100 / release.size).toInt()
                        if (percent != shown) { shown = percent; progress(percent) }
                    }
                }
            }
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            // The byte count must equal the published size and the hash must match.
            require(done == release.size && actual == expected.lowercase()) { "Update verification failed. Nothing has been installed." }
        } catch (e: Throwable) {
            // A partial or unverified APK must not be left behind.
            file.delete()
            // Cancellation is caught here too; the file is removed and the exception rethrown.
            throw e
        } finally { c.disconnect() }
    }
}
