/*
 * Runs an in-app update dialog for a fragment. It looks up the latest release, downloads and
 * verifies its APK, then hands the APK to the system package installer. show() builds the views
 * and local check and download functions, which share the local `release` and the `pending` and
 * `job` fields. check runs as soon as the dialog opens. download sets `pending` only after
 * validate passes, and install validates the file again before launching the installer. When the
 * user returns from the install-permission settings screen, the permission result re-enters
 * install, and dismissing the dialog or calling close cancels whatever job is running.
 */
package org.mimeza.v2.launcher

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.mimeza.v2.BuildConfig

class QuestUpdateController(private val fragment: Fragment) {
    private var dialog: AlertDialog? = null
    /**
     * Holds the verified APK waiting to be installed; while it is non-null the download button
     * installs instead of downloading.
     */
    private var pending: File? = null
    /**
     * Holds the single running coroutine; check and download each overwrite it, and it is
     * cancelled on dismiss or close.
     */
    private var job: Job? = null

    fun show() {
        // Stops a second dialog from stacking on top; the dismiss listener clears the field so the
        // dialog can be shown again later.
        if (dialog?.isShowing == true) return
        val context = fragment.requireContext()
        val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)
        val installed = BuildConfig.VERSION_NAME
        var release: ReleaseUpdates.Release? = null

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 12, 24, 12)
        }
        val installedView = TextView(context).apply { text = "Installed: $installed" }
        val preview = CheckBox(context).apply {
            text = "Include alpha, beta and release candidate versions"
            // With no saved choice, previews default on when the installed name has a hyphen, so
            // "1.2.0-beta1" is checked and "1.2.0" is not.
            isChecked = prefs.getBoolean("include_previews", installed.contains('-'))
        }
        val status = TextView(context)
        val progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val notes = TextView(context).apply { setTextIsSelectable(true) }
        val notesScroll = ScrollView(context).apply { addView(notes) }
        val checkButton = Button(context).apply { text = "Check for updates" }
        val downloadButton = Button(context).apply { text = "Download update"; isEnabled = false }
        val releasesButton = Button(context).apply { text = "Open GitHub releases" }

        listOf(installedView, preview, checkButton, status, progress).forEach(content::addView)
        // The notes area has a fixed height of 230 pixels, so long release notes scroll inside it.
        content.addView(notesScroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 230))
        content.addView(downloadButton)
        content.addView(releasesButton)

        val alert = MaterialAlertDialogBuilder(context)
            .setTitle("MimeZa updates")
            .setView(content)
            .setNegativeButton("Close", null)
            .create()
        // Cancelling here keeps a finished coroutine from writing to views of a dialog that has
        // closed.
        alert.setOnDismissListener { job?.cancel(); job = null; dialog = null }
        alert.show()
        dialog = alert

        // Download is enabled only when the controller is idle and a newer release was found.
        fun setBusy(busy: Boolean) {
            checkButton.isEnabled = !busy
            preview.isEnabled = !busy
            downloadButton.isEnabled = !busy && release != null
        }
        fun check() {
            // Clears any earlier result so an APK from a previous check cannot be installed
            // against a new selection.
            pending = null; release = null
            downloadButton.text = "Download update"; downloadButton.isEnabled = false
            status.text = "Checking GitHub releases..."; notes.text = ""
            progress.isIndeterminate = true
            prefs.edit().putBoolean("include_previews", preview.isChecked).apply()
            // Reads the channel choice before launching so the background call uses the value at
            // the moment of the click.
            val includePreviews = preview.isChecked
            setBusy(true)
            job = fragment.lifecycleScope.launch {
                try {
                    release = withContext(Dispatchers.IO) { ReleaseUpdates.latest(installed, includePreviews) }
                    // A null release means nothing newer exists; the size uses integer division,
                    // so 157,286,400 bytes shows as 150 MB and anything under 1 MiB shows as 0.
                    status.text = release?.let { "MimeZa ${it.version} is available (${it.size / 1_048_576} MB)." }
                        ?: "You are up to date for the selected release channel."
                    notes.text = release?.notes.orEmpty()
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (error: Exception) {
                    status.text = "Could not check for updates: ${error.message}"
                } finally {
                    // Runs on success, failure and cancellation alike, so the controls are never
                    // left disabled.
                    progress.isIndeterminate = false; progress.progress = 0
                    setBusy(false)
                }
            }
        }
        fun download() {
            // An already verified file is installed directly rather than downloaded again.
            pending?.let { install(); return }
            val selected = release ?: return
            // Uses a fixed name in the cache, so each download overwrites the previous file.
            val file = File(File(context.cacheDir, "updates").apply { mkdirs() }, "MimeZa-update.apk")
            status.text = "Downloading and verifying the Quest APK..."; progress.progress = 0
            setBusy(true)
            job = fragment.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        // The progress callback runs on the IO thread, so updates are posted to
                        // the UI thread and skipped once the fragment is detached.
                        ReleaseUpdates.download(selected, file) { value ->
                            fragment.activity?.runOnUiThread { progress.progress = value }
                        }
                        // Validation checks the exact version the user selected, before the file
                        // is accepted as pending.
                        validate(file, selected.version)
                    }
                    pending = file
                    status.text = "Download verified. Close the game before installing. Saves and settings are preserved."
                    downloadButton.text = "Install update"
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (error: Exception) {
                    // Deletes the partial or rejected file so it cannot be installed later.
                    pending = null; file.delete(); status.text = error.message ?: "Update download failed."
                } finally {
                    setBusy(false)
                }
            }
        }

        downloadButton.setOnClickListener { if (pending != null) install() else download() }
        releasesButton.setOnClickListener {
            // Opens the selected release's page, or the general releases page when no release is
            // known; if no app can open it, the address is shown as text instead.
            try { fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release?.page ?: ReleaseUpdates.PAGE))) }
            catch (error: Exception) { message(ReleaseUpdates.PAGE) }
        }
        checkButton.setOnClickListener { check() }
        check()
    }

    /**
     * Registered during construction, because AndroidX requires result launchers to be registered
     * before the fragment starts. The callback ignores the result code and checks the permission
     * itself.
     */
    private val permission: ActivityResultLauncher<Intent> = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (fragment.isAdded && pending != null) {
            if (fragment.requireContext().packageManager.canRequestPackageInstalls()) {
                install()
            } else message("Installation permission was not granted. You can try again or sideload the official APK.")
        }
    }

    private fun message(text: String) {
        // Skips the dialog when the fragment is detached, because requireContext would throw.
        if (!fragment.isAdded) return
        MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("MimeZa updates").setMessage(text).setPositiveButton("OK", null).show()
    }

    private fun install() {
        val file = pending ?: return
        val activity = fragment.activity as? LauncherActivity ?: return
        // If the activity's prepareUpdate returns false, installation stops without any message.
        if (!activity.prepareUpdate()) return
        try {
            // Validates again just before installing, this time without a version check, in case
            // the cached file changed after the download.
            validate(file)
            val context = fragment.requireContext()
            // Without permission, the user gets an explanation and the method returns; the
            // permission callback calls install again later.
            if (!context.packageManager.canRequestPackageInstalls()) {
                MaterialAlertDialogBuilder(context)
                    .setTitle("Allow MimeZa updates")
                    .setMessage("Quest may ask you to allow this launcher to install apps. Enable that permission, then return here to approve the update.")
                    .setPositiveButton("Open permission settings") { _, _ ->
                        try {
                            permission.launch(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")))
                        } catch (error: Exception) {
                            message("Quest did not provide the installation permission screen. You can still sideload the APK from the GitHub release.")
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
                return
            }
            // getUriForFile throws if no provider with this authority covers the file; the catch
            // below turns that into a message.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", file)
            fragment.startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (error: Exception) {
            message("Could not open the Quest installer: ${error.message}\nYou can still sideload the official APK from GitHub. Do not uninstall to update.")
        }
    }

    /**
     * Throws through error or require with a user-facing message on any mismatch; callers display
     * error.message.
     */
    internal fun validate(file: File, expectedVersion: String? = null) {
        val context = fragment.requireContext()
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNING_CERTIFICATES)
            ?: error("The downloaded file is not a valid APK.")
        // Only archives with this app's package name can update it in place.
        require(packageInfo.packageName == context.packageName) { "The APK belongs to a different application." }
        // Any archive whose version code is not above this build's is rejected, whatever its version
        // name says.
        require(packageInfo.longVersionCode > BuildConfig.VERSION_CODE) { "The APK does not have a newer Android version code. Please report this release packaging error." }
        // The version name must match exactly, so "1.3.0" and "v1.3.0" are treated as different.
        expectedVersion?.let { require(packageInfo.versionName == it) { "APK version does not match the selected release." } }
        // An archive without signing info produces an empty list, and the check below then fails.
        val downloadedSigners = packageInfo.signingInfo?.apkContentsSigners.orEmpty()
        val validAndroidSigner = downloadedSigners.isNotEmpty() && downloadedSigners.all { signer ->
            val digest = MessageDigest.getInstance("SHA-256").digest(signer.toByteArray())
            packageManager.hasSigningCertificate(context.packageName, digest, PackageManager.CERT_INPUT_SHA256)
        }
        require(validAndroidSigner) { "This APK uses a different signing key. It cannot update this installation while preserving app data. No uninstall was performed; use a build signed by the same publisher." }
    }

    /**
     * Safe to call repeatedly: each field is cleared after use, and dismissing also triggers the
     * dismiss listener.
     */
    fun close() { job?.cancel(); job = null; dialog?.dismiss(); dialog = null }
}
