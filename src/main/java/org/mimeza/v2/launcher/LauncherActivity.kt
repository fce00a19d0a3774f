/*
 * Hosts the launcher's two pages, Setup and Controller, under a tab bar, with buttons that save or
 * reset every setting in LauncherSettings. onCreate loads the stored settings before any page is
 * built, so every page reads current values, and the tab listener swaps pages by tab position. The
 * unsaved flag records edits reported through onSettingsEdited. Only a successful save or reset
 * clears it, and prepareUpdate uses it to decide whether a save is needed first.
 */
package org.mimeza.v2.launcher

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import org.mimeza.v2.R
import org.mimeza.v2.databinding.ActivityLauncherBinding

class LauncherActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLauncherBinding
    private var unsaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, so values that were set but never saved are dropped
        // whenever the activity is recreated.
        LauncherSettings.load(this)
        binding = ActivityLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.mainToolbar)
        binding.mainTabs.run {
            addTab(newTab().setText(R.string.mimeza_tab_setup))
            addTab(newTab().setText(R.string.mimeza_tab_controller))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        // After recreation the fragment manager restores the page that was showing, and adding
        // page 0 again here would replace it.
        if (savedInstanceState == null) showPage(0)
        binding.mainSaveSettings.setOnClickListener { saveSettings() }
        binding.mainResetAll.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setMessage(R.string.mimeza_reset_all_confirmation)
                .setPositiveButton(R.string.mimeza_yes) { _, _ ->
                    val written = LauncherSettings.reset()
                    // A failed write leaves the cleared values in memory only, so they still count
                    // as unsaved.
                    unsaved = !written
                    // Pages that implement MimeZaRefreshable read the now empty settings again.
                    supportFragmentManager.fragments.filterIsInstance<MimeZaRefreshable>().forEach { it.refresh() }
                    binding.mainStatus.setText(if (written) R.string.mimeza_reset_all_done else R.string.mimeza_settings_save_failed)
                }
                .setNegativeButton(R.string.mimeza_no, null)
                .show()
        }
    }

    private fun showPage(position: Int) {
        // Any position other than 0 gives the Controller page.
        val page = if (position == 0) MimeZaSetupFragment() else MimeZaSettingsFragment()
        supportFragmentManager.beginTransaction().replace(R.id.main_content, page).commit()
    }

    private fun saveSettings(): Boolean {
        val saved = LauncherSettings.save()
        // A failed save keeps the flag set, so prepareUpdate will try the save again.
        if (saved) unsaved = false
        binding.mainStatus.setText(if (saved) R.string.mimeza_settings_saved else R.string.mimeza_settings_save_failed)
        return saved
    }

    fun onSettingsEdited() {
        unsaved = true
        binding.mainStatus.setText(R.string.mimeza_unsaved_changes)
    }

    /** The installer replaces the running app, so unsaved settings are written first. */
    fun prepareUpdate(): Boolean = !unsaved || saveSettings()
}
