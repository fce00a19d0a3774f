/*
 * Runs the launcher as a text console. One JUnit test starts LauncherActivity under Robolectric
 * and loops, reading commands from standard input until quit or end of input. After each command
 * it idles the main looper for about a second and prints any new toast and any started activity.
 * It then prints every open window as text and numbers the views that can be used. Those numbers
 * index views, so tap N and set N refer to the listing printed just before. main runs the test
 * through JUnitCore so the console can be started as a plain program.
 */
package org.mimeza.v2.launcher

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the launcher under Robolectric, the Android host on these machines, for a person at a
 * terminal: it prints every open window, numbering what can be used, and reads commands from
 * standard input (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStart {
    /**
     * Rebuilt by each show, so entry N-1 is the view printed as [N].
     */
    private val views = mutableListOf<View>()

    @Test
    fun start() {
        var launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        launcher.get().signAsPublisher()
        // Holds the last toast text printed, so the same toast is not printed again after every
        // command.
        var toast: String? = null
        show()
        while (true) {
            print("> "); System.out.flush()
            // The limit of 3 keeps the rest of the line as one word, so set can take a spinner
            // item containing spaces, as in "set 4 Right - Trigger". End of input ends the loop
            // just as quit does.
            val words = (readLine() ?: break).trim().split(Regex("\\s+"), limit = 3)
            // A missing number, or one outside the listing, gives null, so tap does nothing and
            // set prints its usage line.
            val view = words.getOrNull(1)?.toIntOrNull()?.let { views.getOrNull(it - 1) }
            // split always yields at least one word, so an empty line reaches the show case.
            when (words[0]) {
                "quit" -> break
                "tap" -> view?.performClick()
                "set" -> when (view) {
                    is Spinner -> (0 until view.count).firstOrNull { "${view.getItemAtPosition(it)}" == words[2] }?.let(view::setSelection)
                    is SeekBar -> view.progress = words[2].toInt()
                    else -> println("set takes a spinner and one of its items, or a slider and a number")
                }
                "wait" -> repeat((words.getOrNull(1)?.toIntOrNull() ?: 5) * 10) { idle() }
                "allow-installs" -> shadowOf(launcher.get().packageManager).setCanRequestPackageInstalls(true)
                "back" -> shadowOf(launcher.get()).run { nextStartedActivityForResult?.let { receiveResult(it.intent, Activity.RESULT_CANCELED, null) } }
                "restart" -> {
                    // The old activity is taken through the end of its lifecycle first. The new
                    // one reloads settings in onCreate, so unsaved values are dropped just as they
                    // are in the app.
                    launcher.pause().stop().destroy()
                    launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup()
                }
                "", "show" -> Unit
                else -> println("commands: show, tap N, set N VALUE, wait [SECONDS], allow-installs, back, restart, quit")
            }
            // Ten idle rounds of 100 ms each give background work about a second before the output
            // is printed.
            repeat(10) { idle() }
            ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("toast: $it") }
            // nextStartedActivity removes the intent it returns, so each started activity is
            // printed once.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { println("started: ${it.action} ${it.dataString.orEmpty()} ${it.type.orEmpty()}") }
            show()
        }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep lets work on other threads finish and post back before the next idle.
        Thread.sleep(100)
    }

    private fun show() {
        views.clear()
        // windowViews holds the root of every window, so open dialogs are printed too.
        WindowManagerGlobal.getInstance().windowViews.forEachIndexed { index, window ->
            println("== window ${index + 1}")
            print(window)
        }
    }

    private fun print(view: View) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown) return
        // The view is added before its number is printed, so numbering starts at 1.
        fun item(text: String) { views += view; println("[${views.size}] $text${if (view.isEnabled) "" else " (disabled)"}") }
        // Order matters here. A TabView and a Spinner are both ViewGroups, a SeekBar is a
        // ProgressBar, and a CompoundButton is a Button, which is a TextView. Each subtype must
        // therefore be matched before its parent type.
        when (view) {
            is TabLayout.TabView -> item("tab ${view.tab?.text}${if (view.isSelected) " (selected)" else ""}")
            is Spinner -> item("spinner: ${view.selectedItem}")
            is SeekBar -> item("slider: ${view.progress} of ${view.max}")
            is ProgressBar -> println(if (view.isIndeterminate) "(working...)" else "progress: ${view.progress} of ${view.max}")
            is CompoundButton -> item("[${if (view.isChecked) "x" else " "}] ${view.text}")
            is Button -> item("button: ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        }
    }
}

fun main() {
    val result = JUnitCore.runClasses(LauncherStart::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit status is 1 when the test failed, and the failure traces are printed first.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
