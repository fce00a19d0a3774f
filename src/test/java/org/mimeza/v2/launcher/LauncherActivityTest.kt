/*
 * Checks the launcher's tab switching and the save, restart and reset cycle of LauncherSettings
 * under Robolectric. Each start builds a new activity whose onCreate reloads the shared
 * LauncherSettings object from preferences. A restart is therefore how the test tells stored
 * values apart from values held only in memory.
 */
package org.mimeza.v2.launcher

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mimeza.v2.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private fun start() = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()

    /**
     * The !! fails the test at once if the id is not in the layout.
     */
    private fun <T : View> LauncherActivity.view(id: Int) = findViewById<T>(id)!!

    private fun LauncherActivity.status() = view<TextView>(R.id.main_status).text.toString()

    private fun LauncherActivity.page() = supportFragmentManager.findFragmentById(R.id.main_content)

    @Test
    fun tabsSwapPagesAndSettingsAreSavedThenReset() {
        val activity = start()
        // A fresh start shows the Setup page, which is position 0.
        assertTrue(activity.page() is MimeZaSetupFragment)
        activity.view<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.page() is MimeZaSettingsFragment)

        LauncherSettings.setInt("vr_custom_menu", 7)
        activity.onSettingsEdited()
        assertEquals(activity.getString(R.string.mimeza_unsaved_changes), activity.status())
        activity.view<TextView>(R.id.main_save_settings).performClick()
        assertEquals(activity.getString(R.string.mimeza_settings_saved), activity.status())
        // Values set but not saved are gone at the next start.
        LauncherSettings.setInt("vr_custom_menu", 3)
        val restarted = start()
        // The restart reloaded the saved 7 from preferences and dropped the unsaved 3.
        assertEquals(7, LauncherSettings.int("vr_custom_menu"))

        restarted.view<TextView>(R.id.main_reset_all).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Opening the confirmation changes nothing; only its positive button resets.
        assertEquals(7, LauncherSettings.int("vr_custom_menu"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(restarted.getString(R.string.mimeza_reset_all_done), restarted.status())
        start()
        // After a reset nothing is stored, so vr_custom_menu reads the fallback 0 and
        // vr_use_right_hand reads its listed default of true.
        assertEquals(0, LauncherSettings.int("vr_custom_menu"))
        assertTrue(LauncherSettings.bool("vr_use_right_hand"))
    }
}
