package org.mimeza.v2.launcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.mimeza.v2.databinding.FragmentMimezaSetupBinding

/** The Setup page. The update controller is a property: it registers for results while the fragment is created. */
class MimeZaSetupFragment : Fragment() {
    private val updates = QuestUpdateController(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMimezaSetupBinding.inflate(inflater, container, false).apply {
            setupUpdates.setOnClickListener { updates.show() }
        }.root

    override fun onDestroyView() {
        updates.close()
        super.onDestroyView()
    }
}
