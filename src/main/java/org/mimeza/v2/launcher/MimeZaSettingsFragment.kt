/*
 * Shows the Controller page as a one-row RecyclerView whose button opens ControllerLayoutDialog
 * for the hosting activity. The binding exists only between onCreateView and onDestroyView.
 * refresh goes through it, so a refresh while no view exists does nothing.
 */
package org.mimeza.v2.launcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.mimeza.v2.R
import org.mimeza.v2.databinding.FragmentMimezaSettingsBinding
import org.mimeza.v2.databinding.ListItemMimezaActionBinding

/** The Controller page: a list whose one row opens the controller layout dialog. */
class MimeZaSettingsFragment : Fragment(), MimeZaRefreshable {
    /**
     * This is null outside the view's lifetime, so the fragment keeps no views after they are
     * destroyed.
     */
    private var binding: FragmentMimezaSettingsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMimezaSettingsBinding.inflate(inflater, container, false).also {
            binding = it
            it.mimezaSettingsList.adapter = Actions()
        }.root

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun refresh() {
        // Rebinding sets the same label and click listener again on the single row.
        binding?.mimezaSettingsList?.adapter?.notifyDataSetChanged()
    }

    private inner class Actions : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 1

        /**
         * The holder has no fields, so onBindViewHolder looks the button up again by calling bind
         * on the item view.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ListItemMimezaActionBinding.inflate(layoutInflater, parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            ListItemMimezaActionBinding.bind(holder.itemView).mimezaActionButton.run {
                setText(R.string.mimeza_section_controller_layout)
                // requireActivity throws if the fragment is no longer attached when the button is
                // tapped.
                setOnClickListener { ControllerLayoutDialog.show(requireActivity()) }
            }
        }
    }
}
