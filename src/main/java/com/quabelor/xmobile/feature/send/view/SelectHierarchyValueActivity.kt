/*
 * Hosts a HierarchyValuesFragment that lists the values for one level of a HierarchyProperty given
 * in the intent extras. Level 0 is titled with the property's label, and a deeper level n with the
 * value at index n-1. A result that arrives for REQUEST_CHOOSE_VALUE copies its values into the
 * local property. If that result is RESULT_CHOOSE_AND_CLOSE, this screen finishes with the same
 * code, so the close passes up through each level; otherwise the fragment refreshes. Back returns
 * RESULT_OK and the done item returns RESULT_CHOOSE_AND_CLOSE, each carrying the current property.
 */
package com.quabelor.xmobile.feature.send.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.databinding.DummyBinding
import com.quabelor.xmobile.model.properties.HierarchyProperty
import com.quabelor.xmobile.mvvm.DummyViewModel

class SelectHierarchyValueActivity : XActivity<DummyBinding, DummyViewModel>() {
    /**
     * Set only when the launching intent has extras; onBackPressed, the done item and child
     * results all read it.
     */
    lateinit var property: HierarchyProperty
    private lateinit var fragment: HierarchyValuesFragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from other requests, or with any other result code, go to the superclass
        // untouched.
        if (requestCode == REQUEST_CHOOSE_VALUE && (resultCode == Activity.RESULT_OK || resultCode == RESULT_CHOOSE_AND_CLOSE)) {
            data?.run {
                extras?.run {
                    val selected = get(EXTRA_BUNDLE_HIERARCHY_PROPERTY) as HierarchyProperty
                    // Only the values list is taken from the returned property; the rest of the
                    // local property stays as it is.
                    property.values = (get(EXTRA_BUNDLE_HIERARCHY_PROPERTY) as HierarchyProperty).values
                }
            }
            // Sending the same code back makes every level above close in turn as well.
            if (resultCode == RESULT_CHOOSE_AND_CLOSE) {
                val returnIntent = Intent()
                returnIntent.putExtra(EXTRA_BUNDLE_HIERARCHY_PROPERTY, property)
                setResult(RESULT_CHOOSE_AND_CLOSE, returnIntent)
                finish()
            } else {
                fragment.refresh()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back always finishes with RESULT_OK and the current property, so the caller gets the values
     * selected so far.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_BUNDLE_HIERARCHY_PROPERTY, property)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setupViewModel is called before super.onCreate, which this base activity appears to
        // require.
        setupViewModel(R.layout.dummy, DummyViewModel::class.java)
        super.onCreate(savedInstanceState)
        val intent = intent
        var level = 0

        intent.extras?.let {
            property = it[EXTRA_BUNDLE_HIERARCHY_PROPERTY] as HierarchyProperty
            level = it.getInt(EXTRA_BUNDLE_LEVEL)
            // For example, level 2 shows values[1]. When values is null the title becomes null.
            title = if (level == 0) property.label else property.values?.get(level - 1)
        }
        // After recreation the fragment manager has already restored the fragment, so reusing it
        // avoids stacking a second copy in the content view.
        val restored = supportFragmentManager.findFragmentById(android.R.id.content) as? HierarchyValuesFragment
        if (restored != null) {
            fragment = restored
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(android.R.id.content, HierarchyValuesFragment().apply {
            arguments = Bundle().apply {
                putParcelable("bundle_hierarchy_property", property)
                putInt("bundle_level", level)
            }
            // The field is assigned inside apply, so it points to the new fragment before the
            // transaction commits.
            fragment = this
        })
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.done_link) {
            val returnIntent = Intent()
            returnIntent.putExtra(EXTRA_BUNDLE_HIERARCHY_PROPERTY, property)
            setResult(RESULT_CHOOSE_AND_CLOSE, returnIntent)
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * The request and result codes that link one level of this activity to the next.
         */
        const val REQUEST_CHOOSE_VALUE = 7
        const val RESULT_CHOOSE_AND_CLOSE = 27
        const val EXTRA_BUNDLE_HIERARCHY_PROPERTY = "com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.value"
        const val EXTRA_BUNDLE_LEVEL = "com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.level"
    }
}
