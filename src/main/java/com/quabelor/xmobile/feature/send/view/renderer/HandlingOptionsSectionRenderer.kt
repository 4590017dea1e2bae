/*
 * Shows only the priority properties of a handling-options section, each relabelled with a
 * localized title. At construction it records whether any of them is visible. Fragment creation
 * and transactions come from the base renderer.
 */
package com.quabelor.xmobile.feature.send.view.renderer

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.quabelor.xmobile.R
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.properties.Property

class HandlingOptionsSectionRenderer(section: Section<Property>, activity: FragmentActivity?) :
    PropertySectionRenderer(section, activity!!) {

    /**
     * Set once in init: true when at least one item has the priority name prefix and is visible.
     * It can only be read from outside.
     */
    var hasVisiblePriority = false
        private set

    init {
        section.items.forEach {
            if (it.name.startsWith(":system:handling:priority") && it.isVisible)
                hasVisiblePriority = true
        }
    }

    override fun addProperties(
        properties: List<Property>,
        view: View?,
        fragmentTransaction: FragmentTransaction
    ): List<Optional<String>> {
        val list = Lists.newArrayList<Optional<String>>()
        properties.forEach {
            // Items without the prefix are skipped, so they get no fragment and no list entry. For
            // example, three items with one priority yield a one-element list.
            if (it.name.startsWith(":system:handling:priority")) {
                it.label = activity.getString(R.string.handling_options_priority)
                list.add(addPropertyFragment(it, view, fragmentTransaction))
            }
        }
        return list
    }
}
