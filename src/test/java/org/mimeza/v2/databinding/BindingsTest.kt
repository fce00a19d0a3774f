/*
 * Checks under Robolectric that each generated view binding inflates its layout with the launcher
 * theme, and that bind rejects a tree missing a required child. The inflater wraps the application
 * in that theme so that widgets reading theme attributes find them.
 */
package org.mimeza.v2.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.mimeza.v2.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MimeZa_Main))

    @Test
    fun everyBindingInflatesItsLayout() {
        // For three of the layouts the root is itself the named view, which assertSame checks.
        val bindings = listOf<ViewBinding>(
            ActivityLauncherBinding.inflate(inflater).also { assertSame(it.root, it.mainRoot) },
            FragmentMimezaSetupBinding.inflate(inflater),
            FragmentMimezaSettingsBinding.inflate(inflater).also { assertSame(it.root, it.mimezaSettingsList) },
            FragmentMimezaLayoutBinding.inflate(inflater),
            FragmentMimezaAboutBinding.inflate(inflater),
            FragmentMimezaCannonTexturesBinding.inflate(inflater),
            ListItemMimezaActionBinding.inflate(inflater).also { assertSame(it.root, it.mimezaActionButton) },
        )
        // Seven bindings give seven distinct roots, because each inflate call builds a new tree.
        assertEquals(7, bindings.map { it.root }.distinct().size)
    }

    @Test
    fun bindReportsTheFirstMissingChild() {
        val root = ActivityLauncherBinding.inflate(inflater).root
        // With main_status removed, bind must fail and name that id in its message.
        root.removeView(root.findViewById(R.id.main_status))
        val error = runCatching { ActivityLauncherBinding.bind(root) }.exceptionOrNull()
        assertEquals("Missing required view with ID: org.mimeza.v2:id/main_status", error?.message)
    }
}
