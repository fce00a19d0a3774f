/*
 * Builds and runs a dialog that edits the custom VR controller layout stored in LauncherSettings.
 * Bindings are parsed from an asset file and grouped into pages of labelled spinners, and the
 * selected index of each spinner is the saved value. A group spinner shows one page at a time. The
 * System, On foot, Visors and Input sensitivity pages get extra widgets, so the asset must define
 * the first three groups. Every widget is registered in the shared spinners and thresholds maps,
 * which setDefaults walks to reset values and the Apply handler walks to save them once validation
 * passes.
 */
package org.mimeza.v2.launcher

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import java.util.Locale
import kotlin.math.round

internal object ControllerLayoutDialog {
    fun show(context: Context) {
        // Only lines that match VR_BIND(name, number, "group", "label") exactly after trimming
        // become bindings, and all other lines are skipped. The name gets a vr_custom_ prefix to
        // form the settings key, and the number is the default index into options below.
        val bindings = context.assets.open("vr_controller_bindings.inc").bufferedReader().useLines {
            val pattern = Regex("VR_BIND\\((\\w+), (\\d+), \"([^\"]+)\", \"([^\"]+)\"\\)")
            it.mapNotNull { line -> pattern.matchEntire(line.trim()) }.map {
                ControllerBinding("vr_custom_${it.groupValues[1]}", it.groupValues[2].toInt(), it.groupValues[3], it.groupValues[4])
            }.toList()
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 12, 24, 12)
        }
        val enabled = CheckBox(context).apply {
            text = "Use custom controller layout"
            isChecked = LauncherSettings.bool("vr_custom_layout_enabled")
        }
        root.addView(enabled)
        root.addView(help(context, "Overrides standard VR bindings and other remaps. Beam select is held while swinging the weapon hand. Only bind controls your controllers have."))
        // groupBy keeps groups in first-seen order, and the empty Input sensitivity page is
        // appended after them. The group spinner and GroupSelectionListener both rely on this key
        // order to map a position to a page.
        val groups = bindings.groupBy { it.group } + ("Input sensitivity" to emptyList())
        val spinnerGroups = Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, groups.keys.toList())
        }
        root.addView(spinnerGroups)
        val pages = mutableMapOf<String, LinearLayout>()
        val spinners = mutableMapOf<String, Spinner>()
        // Option indexes are the stored values. Index 0 is unassigned, 1..16 are the left
        // controls, 17..32 are the same controls on the right in the same order, and 33..36 are
        // the extra buttons. Inserting entries would shift saved values and break the 16-step swap
        // in setDefaults.
        val options = mutableListOf("Not assigned")
        options += listOf("Left", "Right").flatMap { side -> listOf(
            "Primary (A / X / Square)",
            "Secondary (B / Y / Triangle)",
            "Trigger",
            "Grip / squeeze",
            "Stick / trackpad click",
            "Menu / View (if available)",
            "Touchpad press",
            "Stick / trackpad up",
            "Stick / trackpad down",
            "Stick / trackpad left",
            "Stick / trackpad right",
            "Physical D-pad up",
            "Physical D-pad down",
            "Physical D-pad left",
            "Physical D-pad right",
            "Shoulder (if available)",
        ).map { "$side - $it" } }
        options += listOf("Right - X (Steam Frame)", "Right - Y (Steam Frame)", "Left - extra face button 3", "Left - extra face button 4")
        // Each group gets its own page, added to root in map order; the group spinner decides
        // which page is visible.
        groups.forEach { (group, rows) ->
            val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            pages[group] = layout
            root.addView(layout)
            rows.forEach { binding ->
                addRow(context, spinners, layout, binding.key, binding.label, options)
            }
        }
        val menuLongPress = CheckBox(context).apply {
            text = "Long press to open VR menu"
            isChecked = LauncherSettings.bool("vr_custom_menu_long_press")
        }
        // getValue throws if the asset defines no System group, and the same holds for On foot and
        // Visors below.
        pages.getValue("System").addView(menuLongPress)
        val menuHoldLabel = TextView(context)
        pages.getValue("System").addView(menuHoldLabel)
        // Progress 0..499 maps to 1..500 centiseconds, which is 0.01 to 5.00 s. A stored 0.75 s
        // becomes round(75) - 1 = 74, and Apply saves (74 + 1) / 100 = 0.75 again.
        val menuHold = SeekBar(context).apply {
            max = 499
            progress = round(LauncherSettings.float("vr_custom_menu_hold_seconds") * 100).toInt().coerceIn(1, 500) - 1
            isEnabled = menuLongPress.isChecked
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // this@apply is the SeekBar itself, so the label follows every change, including
                // changes made by setDefaults.
                override fun onProgressChanged(seek: SeekBar?, value: Int, user: Boolean) = updateMenuHold(menuHoldLabel, this@apply)
                override fun onStartTrackingTouch(seek: SeekBar?) = Unit
                override fun onStopTrackingTouch(seek: SeekBar?) = Unit
            })
        }
        // The slider can only be edited while long press is checked, but Apply saves its value
        // either way.
        menuLongPress.setOnCheckedChangeListener { _, checked -> menuHold.isEnabled = checked }
        // The listener only fires on later changes, so the first label is filled here.
        updateMenuHold(menuHoldLabel, menuHold)
        pages.getValue("System").addView(menuHold)
        pages.getValue("System").addView(help(context, "Hold the assigned VR settings button to open. Adjustable in 0.01-second steps (100 centiseconds = 1 second). Closing always takes a single press."))
        val thresholds = mutableMapOf<String, SeekBar>()
        addThreshold(pages, context, thresholds, "vr_custom_trigger_threshold", "Trigger activation")
        addThreshold(pages, context, thresholds, "vr_custom_grip_threshold", "Grip / squeeze activation")
        addThreshold(pages, context, thresholds, "vr_custom_touchpad_threshold", "Touchpad pressure activation")
        addThreshold(pages, context, thresholds, "vr_custom_stick_threshold", "Stick direction activation (jump)")
        pages.getValue("Input sensitivity").addView(help(
            context,
            "Lower values activate sooner; higher values need more travel or pressure. The stick threshold controls stick-up jump and other assigned stick directions, without changing movement or turning. Digital-only controls use their click instead.",
        ))
        // These rows are registered in spinners as well, so Apply saves them as plain indexes: 0
        // for Left, 1 for Right.
        val moveHand = addRow(context, spinners, pages.getValue("On foot"), "vr_custom_move_hand", "Movement stick / trackpad", listOf("Left", "Right"))
        val lookHand = addRow(context, spinners, pages.getValue("On foot"), "vr_custom_look_hand", "Look / turn stick / trackpad", listOf("Left", "Right"))
        addRow(context, spinners, pages.getValue("Visors"), "vr_custom_visor_hand", "Visor selector stick / trackpad", listOf("Left", "Right"))
        // Index 1 is the hold mode, which Apply checks against the vr_custom_visor_hold binding.
        val visorMode = addRow(
            context, spinners, pages.getValue("Visors"), "vr_custom_visor_mode", "Visor selection method",
            listOf("Controller near head + visor stick", "Hold visor selector button + visor stick", "Physical D-pad / assigned visor buttons only"),
        )
        pages.getValue("Visors").addView(help(context, "Hold mode suppresses movement, turning and jumping from the visor stick while its button is held. Direct visor buttons work in all modes."))
        // Attached after every page exists, so that selecting a group can hide all the others.
        spinnerGroups.onItemSelectedListener = GroupSelectionListener(groups, pages)
        val defaults = Button(context).apply { text = "Load default layout" }
        defaults.setOnClickListener { setDefaults(thresholds, menuLongPress, menuHold, bindings, moveHand, lookHand, visorMode, spinners) }
        root.addView(defaults)
        // When the custom layout is off, the dialog opens on defaults instead of stored values.
        // This must run after all rows exist, because setDefaults looks up spinners by key.
        if (!LauncherSettings.bool("vr_custom_layout_enabled")) setDefaults(thresholds, menuLongPress, menuHold, bindings, moveHand, lookHand, visorMode, spinners)
        // The null Apply listener is replaced once the dialog is shown, because the standard
        // AlertDialog button handling would dismiss the dialog even when validation fails.
        val dialog = AlertDialog.Builder(context).setTitle("Customize controller layout").setView(ScrollView(context).apply { addView(root) }).setPositiveButton("Apply", null).setNegativeButton("Cancel", null).create()
        dialog.setOnShowListener {
            // Dialog buttons exist only after show, so the real handler is attached from the show
            // listener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Checked only when the custom layout is enabled. Move and look must use different
                // hands, and menu, Confirm and Back must not be Not assigned (index 0). Hold mode
                // also needs a visor selector. These getValue calls require those keys to come
                // from the asset.
                val invalid = enabled.isChecked && (moveHand.selectedItemPosition == lookHand.selectedItemPosition ||
                    spinners.getValue("vr_custom_menu").selectedItemPosition == 0 ||
                    spinners.getValue("vr_custom_confirm").selectedItemPosition == 0 ||
                    spinners.getValue("vr_custom_back").selectedItemPosition == 0 ||
                    (visorMode.selectedItemPosition == 1 && spinners.getValue("vr_custom_visor_hold").selectedItemPosition == 0))
                if (invalid) {
                    Toast.makeText(context, "Use different move/look sticks, assign VR settings, Confirm and Back, and a visor selector for Hold mode.", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // Inverse of the slider mapping in addThreshold: progress 50 is saved as 0.55.
                thresholds.forEach { (key, slider) -> LauncherSettings.setFloat(key, (slider.progress + 5) / 100f) }
                // Every registered spinner is saved, including move/look hand, visor hand and
                // visor mode.
                spinners.forEach { (key, spinner) -> LauncherSettings.setInt(key, spinner.selectedItemPosition) }
                LauncherSettings.setBool("vr_custom_menu_long_press", menuLongPress.isChecked)
                LauncherSettings.setFloat("vr_custom_menu_hold_seconds", (menuHold.progress + 1) / 100f)
                LauncherSettings.setBool("vr_custom_layout_enabled", enabled.isChecked)
                (context as? LauncherActivity)?.run {
                    onSettingsEdited()
                    supportFragmentManager.fragments.filterIsInstance<MimeZaRefreshable>().forEach { it.refresh() }
                }
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Guidance text, shown in orange below the controls it explains.
     */
    private fun help(context: Context, text: String) = TextView(context).apply {
        this.text = text
        setTextColor(Color.rgb(240, 161, 42))
    }

    /**
     * Adds a label and a spinner preselected from the stored int, and registers the spinner under
     * key so setDefaults and Apply can reach it. A repeated key replaces the earlier map entry.
     * The spinner is returned for callers that need a direct reference.
     */
    private fun addRow(context: Context, spinners: MutableMap<String, Spinner>, parent: LinearLayout, key: String, label: String, values: List<String>): Spinner {
        parent.addView(TextView(context).apply { text = label; setPadding(0, 12, 0, 0) })
        val spinner = Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, values)
            setSelection(LauncherSettings.int(key))
        }
        parent.addView(spinner)
        spinners[key] = spinner
        return spinner
    }

    private fun updateMenuHold(label: TextView, slider: SeekBar) {
        // Locale.ROOT keeps a dot as the decimal separator on every device locale; progress 99 is
        // shown as 1.00.
        val seconds = String.format(Locale.ROOT, "%.2f", (slider.progress + 1) / 100f)
        label.text = "Hold time: $seconds seconds"
    }

    private fun addThreshold(
        pages: Map<String, LinearLayout>,
        context: Context,
        thresholds: MutableMap<String, SeekBar>,
        key: String,
        name: String,
    ) {
        // All threshold sliders go on the Input sensitivity page, which is always added to groups.
        val section = pages.getValue("Input sensitivity")
        val text = TextView(context)
        section.addView(text)
        // Slider positions 0..90 stand for 5%..95%
        val slider = SeekBar(context).apply {
            max = 90
            // A stored 0.30 gives progress 25, which is shown as 30%.
            progress = round(LauncherSettings.float(key) * 100).toInt() - 5
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seek: SeekBar?, value: Int, user: Boolean) = update()
                override fun onStartTrackingTouch(seek: SeekBar?) = Unit
                override fun onStopTrackingTouch(seek: SeekBar?) = Unit
                // progress here is the SeekBar's own, because the listener object has no property
                // of that name.
                fun update() {
                    text.text = "$name: ${progress + 5}%"
                }
            })
        }
        // Progress was set before the listener was attached, so the initial label is written
        // directly.
        text.text = "$name: ${slider.progress + 5}%"
        section.addView(slider)
        thresholds[key] = slider
    }

    private fun setDefaults(
        thresholds: Map<String, SeekBar>,
        menuLongPress: CheckBox,
        menuHold: SeekBar,
        bindings: List<ControllerBinding>,
        moveHand: Spinner,
        lookHand: Spinner,
        visorMode: Spinner,
        spinners: Map<String, Spinner>,
    ) {
        // Progress 50 means a 55% threshold.
        thresholds.values.forEach { it.progress = 50 }
        menuLongPress.isChecked = false
        // Progress 99 means a hold time of 1.00 s.
        menuHold.progress = 99
        // Resets every asset binding to its VR_BIND default; the spinners that are not asset
        // bindings are set explicitly below.
        bindings.forEach { spinners.getValue(it.key).setSelection(it.initial) }
        moveHand.setSelection(0)
        lookHand.setSelection(1)
        visorMode.setSelection(0)
        spinners.getValue("vr_custom_visor_hand").setSelection(0)
        // The defaults assume the right hand, so these actions are mirrored when that setting is
        // off.
        if (!LauncherSettings.bool("vr_use_right_hand")) {
            // Swap these actions between the left and right controller
            listOf("shoot", "lock", "missile", "map", "morph", "pause", "beam", "bomb", "unmorph").forEach {
                spinners.getValue("vr_custom_$it").run {
                    val current = selectedItemPosition
                    // Moving by 16 switches to the same control on the other hand: Left Trigger at
                    // 3 becomes Right Trigger at 19, and 19 becomes 3 again.
                    setSelection(if (current <= 16) current + 16 else current - 16)
                }
            }
            spinners.getValue("vr_custom_visor_hand").setSelection(1)
        }
    }
}
