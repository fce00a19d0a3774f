/*
 * Shows only the page of the group picked in the group spinner and hides every other page.
 */
package org.mimeza.v2.launcher

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

internal class GroupSelectionListener(
    private val groups: Map<String, List<ControllerBinding>>,
    private val pages: Map<String, LinearLayout>,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position maps to a group through the map's key order, which is the order used to
        // fill the spinner; hidden pages use GONE, so they take no space.
        val selectedGroup = groups.keys.toList()[position]
        pages.forEach { (group, page) -> page.visibility = if (group == selectedGroup) View.VISIBLE else View.GONE }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
