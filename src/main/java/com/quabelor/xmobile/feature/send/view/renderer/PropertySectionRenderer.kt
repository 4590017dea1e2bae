/*
 * Builds a section's UI from fragments. A titled SectionFragment is placed into a container, and
 * then one child fragment per visible property is placed into that section's view. Two
 * transactions run in a fixed order. The section is committed first so that its view exists, and
 * then the property fragments are committed into it. Subclasses can override addProperties to
 * filter or relabel items, or addPropertyFragment to change how one item is rendered. The returned
 * list holds the property name for each shown item and absent for each hidden one.
 */
package com.quabelor.xmobile.feature.send.view.renderer

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.common.base.Optional
import com.quabelor.xmobile.feature.send.view.BooleanPropertyFragment
import com.quabelor.xmobile.feature.send.view.HierarchyPropertyFragment
import com.quabelor.xmobile.feature.send.view.MultiSelectPropertyFragment
import com.quabelor.xmobile.feature.send.view.NumberPropertyFragment
import com.quabelor.xmobile.feature.send.view.PasswordPropertyFragment
import com.quabelor.xmobile.feature.send.view.SingleSelectPropertyFragment
import com.quabelor.xmobile.feature.send.view.TextPropertyFragment
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.properties.BooleanProperty
import com.quabelor.xmobile.model.properties.HierarchyProperty
import com.quabelor.xmobile.model.properties.MultiSelectProperty
import com.quabelor.xmobile.model.properties.NumberProperty
import com.quabelor.xmobile.model.properties.PasswordProperty
import com.quabelor.xmobile.model.properties.Property
import com.quabelor.xmobile.model.properties.PropertyType
import com.quabelor.xmobile.model.properties.SingleSelectProperty
import com.quabelor.xmobile.model.properties.TextProperty

open class PropertySectionRenderer(
    private val section: Section<Property>,
    val activity: FragmentActivity
) {
    /**
     * Adds a section fragment to this renderer's activity view hierarchy.
     *
     * @param container the view to which a fragment will be added to render this section's content
     * @param defaultTitleResourceId resource id of the default section title
     * @return a list of [Optional]s of property names
     */
    fun addSectionFragment(fragmentManager: FragmentManager,
                           container: ViewGroup, defaultTitleResourceId: Int): List<Optional<String>> {
        // A null or empty title falls back to the default string resource.
        val sectionTitle = if (section.title == null || section.title!!.isEmpty())
                                activity.getString(defaultTitleResourceId)
                                else section.title!!
        // This number becomes the id of the section's root view, and that view then serves as the
        // container for the property fragments.
        val sectionFragment: Fragment =
            SectionFragment(Math.abs(section.hashCode()), sectionTitle)

        // commitNow runs synchronously, so onCreateView has finished and sectionFragment.view is
        // non-null before property fragments target its id.
        fragmentManager
            .beginTransaction()
            .add(container.id, sectionFragment)
            .commitNow()

        // The property transaction is committed only after addProperties returns. If a property
        // has an unsupported type and an exception is thrown, none of this section's property
        // fragments are added.
        return fragmentManager
            .beginTransaction()
            .let { transaction ->
                addProperties(section.items, sectionFragment.view, transaction)
                    .also { transaction.commitNow() }
            }
    }

    protected open fun addPropertyFragment(
        p: Property,
        view: View?,
        fragmentTransaction: FragmentTransaction
    ): Optional<String> {
        // Hidden properties produce no fragment, only an absent entry.
        if (!p.isVisible) return Optional.absent()

        val fragmentType = p.type
        // The fragment class and its argument key both depend on the type. The cast assumes the
        // type field matches the property's class; if it doesn't, a ClassCastException is thrown.
        val fragment: Fragment = when (fragmentType) {
            PropertyType.TEXT -> TextPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_TEXT_PROPERTY", p as TextProperty) } }
            PropertyType.LIST_TEXT_SINGLE_SELECT -> SingleSelectPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_SINGLE_SELECT_PROPERTY", p as SingleSelectProperty) } }
            PropertyType.LIST_TEXT_MULTI_SELECT -> MultiSelectPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_MULTI_SELECT_PROPERTY", p as MultiSelectProperty) } }
            PropertyType.BOOLEAN -> BooleanPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_BOOLEAN_PROPERTY", p as BooleanProperty) } }
            PropertyType.HIERARCHY -> HierarchyPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_HIERARCHY_PROPERTY", p as HierarchyProperty) } }
            PropertyType.NUMBER -> NumberPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_NUMBER_PROPERTY", p as NumberProperty) } }
            PropertyType.PASSWORD -> PasswordPropertyFragment()
                .apply { arguments = Bundle().apply { putParcelable("EXTRA_PASSWORD_PROPERTY", p as PasswordProperty) } }
            else -> throw IllegalArgumentException("Invalid property type $fragmentType")
        }

        val name = p.name
        // The property name becomes the fragment tag, so the returned names can be used with
        // findFragmentByTag. When view is null, nothing is added, but the name is still returned.
        if (view != null) fragmentTransaction.add(view.id, fragment, name)
        return Optional.of(name)
    }

    protected open fun addProperties(
        items: List<Property>,
        view: View?,
        fragmentTransaction: FragmentTransaction
    ): List<Optional<String>> {
        // Returns exactly one entry per item, in the input order.
        return items.map { addPropertyFragment(it, view, fragmentTransaction) }
    }
}
