/*
 * Exercises QuestUpdateController through the Setup page of a LauncherActivity under Robolectric.
 * It covers checking for a release, downloading and verifying it, asking for install permission
 * and handing the APK to the installer, and validate on its own. Releases come from a
 * ReleasesStandIn opened over a folder for the length of a use block, and the stubs folder
 * supplies the APKs. The work runs off the main thread, so idleUntil idles the looper and polls
 * the dialog until the expected text appears.
 */
package org.mimeza.v2.launcher

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.mimeza.v2.R
import org.mimeza.v2.stubs.ReleasesStandIn
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuestUpdateControllerTest {
    /**
     * A fresh folder for each test, used for empty or hand-built release trees.
     */
    @get:Rule
    val temp = TemporaryFolder()

    private lateinit var activity: LauncherActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.signAsPublisher()
    }

    /**
     * Runs up to 200 rounds of idle plus 50 ms, about ten seconds, before the test fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    @Test
    fun setupPageChecksDownloadsAndInstallsTheUpdate() = ReleasesStandIn(File("stubs/releases")).use {
        activity.findViewById<TextView>(R.id.setup_updates)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        idleUntil { "MimeZa 2.1.0-beta.1 is available (0 MB)." in dialog.texts() }
        assertTrue("Installed: 2.0.0-beta.8" in dialog.texts() && "Preview of 2.1: new controller options.\n" in dialog.texts())
        dialog.button("Download update").performClick()
        idleUntil { dialog.texts().any { it.startsWith("Download verified.") } }

        // Installs are not allowed yet: the permission screen is offered, and the install is
        // retried on return.
        dialog.button("Install update").performClick()
        // The package manager does not allow installs yet, so a second dialog offers the
        // permission screen.
        ShadowDialog.getLatestDialog().button("Open permission settings").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        // The intents are compared through toUri(0) because Intent has no value equality. The
        // screen was opened for a result, for this package.
        assertEquals(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:org.mimeza.v2")).toUri(0), settings.toUri(0))
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Returning from the screen with installs now allowed retries the install without another
        // tap.
        shadowOf(activity).receiveResult(settings, 0, null)
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        // The APK is handed over as a content URI under the app's own authority, with the package
        // archive MIME type.
        assertEquals("content://org.mimeza.v2.updates/updates/MimeZa-update.apk", installer.dataString)
        assertEquals("application/vnd.android.package-archive", installer.type)
    }

    @Test
    fun checkReportsTheErrorTheChannelsNewestOrUpToDate() {
        activity.findViewById<TextView>(R.id.setup_updates)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // No ReleasesStandIn is open yet, so the first check fails and shows its error.
        idleUntil { dialog.texts().any { it.startsWith("Could not check for updates:") } }
        ReleasesStandIn(File("stubs/releases")).use {
            // Unchecking the dialog's only checkbox changes which releases count. Over the same
            // folder, the first test is offered 2.1.0-beta.1 and this one is offered 2.0.0.
            dialog.views().filterIsInstance<CheckBox>().single().isChecked = false
            dialog.button("Check for updates").performClick()
            idleUntil { "MimeZa 2.0.0 is available (0 MB)." in dialog.texts() }
        }
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        ReleasesStandIn(temp.newFolder()).use {
            activity.findViewById<TextView>(R.id.setup_updates)!!.performClick()
            val again = ShadowDialog.getLatestDialog()
            // The unchecked state carries over to the next dialog.
            assertFalse(again.views().filterIsInstance<CheckBox>().single().isChecked)
            // An empty folder holds no release, which is reported as up to date.
            idleUntil { "You are up to date for the selected release channel." in again.texts() }
        }
    }

    @Test
    fun downloadOfAnotherSignersApkShowsWhyAndLeavesNoFile() {
        // Builds a one-release tree whose APK is signed with another key.
        File("stubs/apks/other-signer.apk").copyTo(File(temp.newFolder("v2.0.0"), "MimeZa-v2.0.0-Quest.apk"))
        ReleasesStandIn(temp.root).use {
            activity.findViewById<TextView>(R.id.setup_updates)!!.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            idleUntil { "MimeZa 2.0.0 is available (0 MB)." in dialog.texts() }
            dialog.button("Download update").performClick()
            idleUntil { dialog.texts().any { it.startsWith("This APK uses a different signing key.") } }
        }
        // The rejected download is deleted rather than left in the cache.
        assertFalse(File(activity.cacheDir, "updates/MimeZa-update.apk").exists())
    }

    @Test
    fun validateRefusesAnApkThatCannotUpdateThisInstallation() {
        // A bare fragment is enough for validate. The controller is built before the fragment is
        // added, just as a property would be.
        val fragment = Fragment()
        val updates = QuestUpdateController(fragment)
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        mapOf(
            "apks/other-package.apk" to "The APK belongs to a different application.",
            "apks/version-13.apk" to "The APK does not have a newer Android version code.",
            "releases/v2.0.0/MimeZa-v2.0.0-Quest.apk" to "APK version does not match the selected release.",
            "apks/other-signer.apk" to "This APK uses a different signing key.",
        ).forEach { (apk, reason) ->
            val error = runCatching { updates.validate(File("stubs/$apk"), "2.1.0".takeIf { apk.startsWith("releases") } ?: "2.0.0") }.exceptionOrNull()
            // The APK path serves as the assertion message, so a failure names its case. The
            // release APK is checked against 2.1.0, so only its version differs.
            assertTrue(apk, error?.message.orEmpty().startsWith(reason))
        }
    }
}
