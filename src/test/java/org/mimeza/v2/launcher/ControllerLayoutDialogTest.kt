/*
 * Drives ControllerLayoutDialog from a LauncherActivity under Robolectric. Rows are found by their
 * label text, and the results are read back from LauncherSettings. The tests cover opening the
 * dialog from the Controller page, and apply refusing an invalid layout unless the custom layout
 * is off. They also cover right- and left-handed defaults, slider values that survive storage, and
 * the group spinner that shows one page of rows at a time. Each UI step is followed by idling the
 * main looper so that posted work runs before the asserts.
 */
package org.mimeza.v2.launcher

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mimeza.v2.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ControllerLayoutDialogTest {
    private lateinit var activity: LauncherActivity

    @Before
    fun start() {
        // setup runs the full lifecycle, so onCreate has loaded the settings and the Setup page is
        // showing.
        activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    }

    /**
     * Runs queued main-thread work, such as showing dialogs, fragment transactions and spinner
     * selection callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): AlertDialog {
        ControllerLayoutDialog.show(activity)
        idle()
        // The most recently shown alert dialog is the one that show just built.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    // The view that follows the label (or the "label: value" text) of a row.
    private fun AlertDialog.after(label: String) = views().let { views -> views[views.indexOfFirst { it is TextView && it !is Button && it.text.startsWith(label) } + 1] }

    /**
     * If no label matches, indexOfFirst gives -1 and -1 + 1 is 0, so after returns the first view
     * and this cast fails.
     */
    private fun AlertDialog.spinner(label: String) = after(label) as Spinner

    private fun AlertDialog.slider(label: String) = after(label) as SeekBar

    /**
     * first throws when no checkbox has exactly this text.
     */
    private fun AlertDialog.check(text: String) = views().filterIsInstance<CheckBox>().first { it.text == text }

    private fun AlertDialog.apply() {
        // The positive button applies the layout, and the dialog closes only when the layout is
        // accepted.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun controllerPageRowOpensTheDialogAndApplyStoresTheLayout() {
        // Tab 1 swaps in MimeZaSettingsFragment, whose only list row opens the dialog.
        activity.findViewById<TabLayout>(R.id.main_tabs)!!.getTabAt(1)!!.select()
        idle()
        // Clicks the row's root view, which BindingsTest shows is the action button itself.
        activity.findViewById<RecyclerView>(R.id.mimeza_settings_list)!!.getChildAt(0).performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.check("Use custom controller layout").isChecked = true
        dialog.spinner("Confirm").setSelection(2)
        dialog.apply()
        assertFalse(dialog.isShowing)
        // Apply stores every row, not only the edited ones. Confirm takes the chosen index 2, and
        // Shoot keeps its default of 19.
        assertEquals(2, LauncherSettings.int("vr_custom_confirm"))
        assertEquals(19, LauncherSettings.int("vr_custom_shoot"))
        assertTrue(LauncherSettings.bool("vr_custom_layout_enabled"))
        // The status line shows unsaved changes, so apply reported the edit to the activity.
        assertEquals(activity.getString(R.string.mimeza_unsaved_changes), activity.findViewById<TextView>(R.id.main_status)!!.text)
    }

    @Test
    fun applyRefusesABadLayoutUnlessTheCustomLayoutIsOff() {
        // Each entry puts the dialog into a layout that apply must refuse: one spinner at index 0,
        // or the visor method at 1 with its hold selector at 0.
        listOf<(AlertDialog) -> Unit>(
            { it.spinner("Look / turn stick").setSelection(0) },
            { it.spinner("VR settings menu").setSelection(0) },
            { it.spinner("Confirm").setSelection(0) },
            { it.spinner("Back").setSelection(0) },
            { it.spinner("Visor selection method").setSelection(1); it.spinner("Visor selector (hold)").setSelection(0) },
        ).forEach { fault ->
            val dialog = open()
            dialog.check("Use custom controller layout").isChecked = true
            fault(dialog)
            dialog.apply()
            // A refused apply leaves the dialog open and explains why with a toast.
            assertTrue(dialog.isShowing)
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Use different move/look sticks"))
            dialog.dismiss()
        }
        // None of the five refused applies stored the layout.
        assertFalse(LauncherSettings.bool("vr_custom_layout_enabled"))

        val dialog = open()
        dialog.spinner("Confirm").setSelection(0)
        // With the custom layout off, the same bad Confirm value is accepted and stored, and the
        // off state is read back when the dialog opens again.
        dialog.check("Use custom controller layout").isChecked = false
        dialog.apply()
        assertFalse(dialog.isShowing)
        assertEquals(0, LauncherSettings.int("vr_custom_confirm"))
        assertFalse(open().check("Use custom controller layout").isChecked)
    }

    @Test
    fun defaultsAreRightHandedAndSwapForTheLeftHand() {
        val dialog = open()
        // With vr_use_right_hand at its default of true, Shoot sits on the right trigger and Lock
        // on on the left.
        assertEquals("Right - Trigger", dialog.spinner("Shoot").selectedItem)
        assertEquals("Left - Trigger", dialog.spinner("Lock on").selectedItem)
        assertEquals("Left", dialog.spinner("Visor selector stick").selectedItem)
        // Only memory changes here. Load default layout then mirrors every side, as the asserts
        // below show.
        LauncherSettings.setBool("vr_use_right_hand", false)
        dialog.button("Load default layout").performClick()
        assertEquals("Left - Trigger", dialog.spinner("Shoot").selectedItem)
        assertEquals("Right - Trigger", dialog.spinner("Lock on").selectedItem)
        assertEquals("Right - Primary (A / X / Square)", dialog.spinner("Confirm").selectedItem)
        assertEquals("Right", dialog.spinner("Visor selector stick").selectedItem)
        assertEquals("Right", dialog.spinner("Look / turn stick").selectedItem)
    }

    @Test
    fun thresholdAndHoldTimeComeBackUnchanged() {
        val dialog = open()
        dialog.check("Use custom controller layout").isChecked = true
        // Slider positions are stored as floats, 48 as 0.53 and 74 as 0.75, and reopening the
        // dialog must restore the exact positions.
        dialog.slider("Trigger activation").progress = 48
        dialog.check("Long press to open VR menu").isChecked = true
        dialog.slider("Hold time").progress = 74
        dialog.apply()
        assertEquals(0.53f, LauncherSettings.float("vr_custom_trigger_threshold"))
        assertEquals(0.75f, LauncherSettings.float("vr_custom_menu_hold_seconds"))
        val again = open()
        assertEquals(48, again.slider("Trigger activation").progress)
        assertEquals(74, again.slider("Hold time").progress)
        assertTrue(again.check("Long press to open VR menu").isChecked)
    }

    @Test
    fun groupSpinnerShowsOnePageAtATime() {
        val dialog = open()
        // The group selector is the dialog's first spinner, and its five entries name the pages.
        val groups = dialog.views().filterIsInstance<Spinner>().first()
        assertEquals(listOf("System", "On foot", "Visors", "Morph Ball", "Input sensitivity"), (0 until groups.count).map { groups.getItemAtPosition(it) })
        assertTrue(dialog.spinner("Confirm").isShown)
        assertFalse(dialog.spinner("Shoot").isShown)
        // Position 4 selects Input sensitivity. isShown checks the view and all its ancestors, so
        // the System rows now read as hidden.
        groups.setSelection(4)
        idle()
        assertTrue(dialog.slider("Trigger activation").isShown)
        assertFalse(dialog.spinner("Confirm").isShown)
    }
}
