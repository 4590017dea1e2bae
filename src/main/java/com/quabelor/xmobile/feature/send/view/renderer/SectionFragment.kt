/*
 * Displays a section header by inflating the section layout, giving its root the section id and
 * writing the title into it. Both values are read from the fragment's arguments, so the
 * no-argument constructor works when the system recreates the fragment.
 */
package com.quabelor.xmobile.feature.send.view.renderer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.quabelor.xmobile.R

class SectionFragment() : Fragment() {

    // Kept in the arguments, so the fragment manager can recreate this fragment after rotation.
    constructor(sectionId: Int, title: String) : this() {
        arguments = bundleOf("sectionId" to sectionId, "title" to title)
    }

    /**
     * Each access reads the arguments again, and requireArguments throws if no arguments were ever
     * set.
     */
    private val sectionId get() = requireArguments().getInt("sectionId")
    private val title get() = requireArguments().getString("title")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView =
            inflater.inflate(R.layout.custom_section, null)
                .apply {
                    // PropertySectionRenderer uses this root id as the container id for the
                    // property fragments.
                    id = sectionId
                    findViewById<TextView>(R.id.title)!!.apply { text = title }
                }

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
