/*
 * Unit tests for ReleaseUpdates covering version ordering, choosing a release from a GitHub
 * releases JSON list, parsing checksum files, verified downloads and HTTPS enforcement. The
 * helpers build release and asset JSON shaped like GitHub's release API, with defaults that pass
 * every check, so each case changes one field. Network cases run inside ReleasesStandIn, which
 * answers the release download URLs from a local folder.
 */
package org.mimeza.v2.launcher

import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.mimeza.v2.stubs.ReleasesStandIn

class ReleaseUpdatesTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The release download prefix for the repository that ReleasesStandIn serves; an asset hosted
     * elsewhere is skipped.
     */
    private val downloads = "https://github.com/${ReleasesStandIn.REPOSITORY}/releases/download/"

    private fun release(tag: String, vararg assets: JSONObject, draft: Boolean = false, prerelease: Boolean = false) =
        JSONObject().put("tag_name", tag).put("body", "notes").put("draft", draft).put("prerelease", prerelease).put("assets", JSONArray(assets.toList()))

    /**
     * The defaults pass every check: an uploaded asset of 10 bytes named after its tag, hosted
     * under downloads, with a 64-digit upper-case sha256 digest.
     */
    private fun apk(tag: String, size: Long = 10, digest: String = "sha256:" + "AB".repeat(32), url: String = "$downloads$tag/MimeZa-$tag-Quest.apk", state: String = "uploaded") =
        JSONObject().put("name", "MimeZa-$tag-Quest.apk").put("size", size).put("digest", digest).put("browser_download_url", url).put("state", state)

    /**
     * Selects against the installed version 2.0.0.
     */
    private fun select(vararg releases: JSONObject, previews: Boolean = false) = ReleaseUpdates.select(JSONArray(releases.toList()), "2.0.0", previews)

    @Test
    fun compareOrdersPreReleasesAndNumbersAndTiesWhatItCannotParse() {
        // Pre-release tags order among themselves and below the plain release. Numeric parts
        // compare as numbers, so beta.10 beats beta.9 and 1.10.0 beats 1.9.0. A leading v is
        // ignored, and 1.2, which cannot be parsed, ties with 9.0.0.
        assertTrue(ReleaseUpdates.compare("1.2.0-alpha.3", "1.2.0-beta.1") < 0)
        assertTrue(ReleaseUpdates.compare("1.2.0-rc.1", "1.2.0") < 0)
        assertTrue(ReleaseUpdates.compare("1.2.0-beta.10", "1.2.0-beta.9") > 0)
        assertTrue(ReleaseUpdates.compare("1.10.0", "1.9.0") > 0)
        assertEquals(0, ReleaseUpdates.compare("v1.2.0", "1.2.0"))
        assertEquals(0, ReleaseUpdates.compare("1.2", "9.0.0"))
    }

    @Test
    fun selectTakesTheHighestUsableReleaseWhateverTheOrder() {
        val usable = release("v2.1.0", apk("v2.1.0"))
        // Each of these is higher than 2.1.0 but refused for one field. They are a draft, an asset
        // on another host, an asset not in the uploaded state, an empty asset, a size of
        // 2147483649 (one past 2^31), and an asset named for another tag.
        val skipped = listOf(
            release("v2.9.0", apk("v2.9.0"), draft = true),
            release("v2.8.0", apk("v2.8.0", url = "https://example.com/v2.8.0/MimeZa-v2.8.0-Quest.apk")),
            release("v2.7.0", apk("v2.7.0", state = "open")),
            release("v2.6.0", apk("v2.6.0", size = 0)),
            release("v2.5.0", apk("v2.5.0", size = 2147483649)),
            release("v2.4.0", apk("v2.3.0")),
        )
        // Usable releases are listed out of order, so the pick must go by version and not by
        // position.
        val chosen = select(*skipped.toTypedArray(), release("v2.0.9", apk("v2.0.9")), usable, release("v2.0.5", apk("v2.0.5")))!!
        assertEquals("2.1.0", chosen.version)
        // The digest is kept without its sha256: prefix and in lower case.
        assertEquals("ab".repeat(32), chosen.digest)
        assertEquals("https://github.com/example-dev/MetroidPrimePortVR/releases/tag/v2.1.0", chosen.page)
        // When nothing is newer than the installed 2.0.0, the result is null.
        assertNull(select(release("v2.0.0", apk("v2.0.0")), release("v1.9.0", apk("v1.9.0"))))

        // Without previews, both the -beta tag and the flagged prerelease are skipped. With
        // previews on, 3.0.0-beta.1 outranks 2.9.0.
        val previews = arrayOf(usable, release("v3.0.0-beta.1", apk("v3.0.0-beta.1")), release("v2.9.0", apk("v2.9.0"), prerelease = true))
        assertEquals("2.1.0", select(*previews)!!.version)
        assertEquals("3.0.0-beta.1", select(*previews, previews = true)!!.version)
    }

    @Test
    fun selectKeepsOnlyAWellFormedSha256Digest() {
        // A digest that is too short, or uses another algorithm, becomes an empty string instead
        // of rejecting the release.
        assertEquals("", select(release("v2.1.0", apk("v2.1.0", digest = "sha256:12ab")))!!.digest)
        assertEquals("", select(release("v2.1.0", apk("v2.1.0", digest = "sha512:" + "ab".repeat(32))))!!.digest)
    }

    @Test
    fun checksumNeedsExactlyOneLineForTheName() {
        val a = "A".repeat(64)
        val b = "b".repeat(64)
        // Hashes are lower-cased, and both the two-space text form and the space-star binary form
        // match.
        assertEquals("a".repeat(64), ReleaseUpdates.checksum("$a  one.apk\n$b *two.apk", "one.apk"))
        assertEquals(b, ReleaseUpdates.checksum("$a  one.apk\n$b *two.apk", "two.apk"))
        assertEquals("", ReleaseUpdates.checksum("$a  one.apk", "two.apk"))
        // A name that appears on two lines gives an empty string, as does a name that is missing.
        assertEquals("", ReleaseUpdates.checksum("$a  one.apk\n$b  one.apk", "one.apk"))
    }

    @Test
    fun downloadKeepsOnlyAVerifiedFile() {
        val apk = File(temp.newFolder("v2.0.0"), "MimeZa-v2.0.0-Quest.apk")
        File("stubs/releases/v2.0.0/MimeZa-v2.0.0-Quest.apk").copyTo(apk)
        val sums = File(apk.parentFile, "SHA256SUMS.txt")
        // The hex SHA-256 of the APK, which a correct digest must equal.
        val hash = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        val good = ReleaseUpdates.Release("2.0.0", "", apk.name, "${downloads}v2.0.0/${apk.name}", apk.length(), hash, "", "")
        val target = File(temp.root, "update.apk")
        ReleasesStandIn(temp.root).use {
            val progress = mutableListOf<Int>()
            runBlocking { ReleaseUpdates.download(good, target) { progress += it } }
            assertArrayEquals(apk.readBytes(), target.readBytes())
            // Progress reports end at 100 once the whole file is written.
            assertEquals(100, progress.last())
            sums.writeText("$hash  ${apk.name}\n")
            // With no digest, the hash comes from the checksum file named by checksumUrl.
            runBlocking { ReleaseUpdates.download(good.copy(digest = "", checksumUrl = "${downloads}v2.0.0/${sums.name}"), target) {} }
            assertArrayEquals(apk.readBytes(), target.readBytes())

            // A wrong checksum makes that fallback fail.
            sums.writeText("${"0".repeat(64)}  ${apk.name}\n")
            // A file one byte longer than published is refused as oversize, while a published size
            // one byte too large fails verification.
            mapOf(
                good.copy(digest = "", checksumUrl = "${downloads}v2.0.0/${sums.name}") to "Update verification failed.",
                good.copy(size = apk.length() - 1) to "APK exceeds the published download size.",
                good.copy(size = apk.length() + 1) to "Update verification failed.",
            ).forEach { (release, reason) ->
                target.writeText("an earlier file")
                val error = runCatching { runBlocking { ReleaseUpdates.download(release, target) {} } }.exceptionOrNull()
                assertTrue(error?.message.orEmpty().startsWith(reason))
                // Every failure removes the target, even a file that existed before the download.
                assertFalse(target.exists())
            }
        }
    }

    @Test
    fun connectionRefusesARedirectToHttpAndOtherStatuses() = ReleasesStandIn(temp.root).use { standIn ->
        standIn.server.createContext("/to-http") {
            // A 302 redirect from an HTTPS address to a plain HTTP one.
            it.responseHeaders.add("Location", "http://github.com/")
            it.sendResponseHeaders(302, -1)
            it.close()
        }
        val error = { url: String -> runCatching { runBlocking { ReleaseUpdates.text(url) } }.exceptionOrNull()?.message }
        // The redirect is refused rather than followed.
        assertEquals("Update downloads require HTTPS.", error("https://github.com/to-http"))
        // A missing asset returns 404, and the message reports that status.
        assertEquals("GitHub returned HTTP 404. Please try again later.", error("${downloads}v9.0.0/missing.apk"))
    }
}
