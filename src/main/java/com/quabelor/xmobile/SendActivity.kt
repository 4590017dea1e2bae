/*
 * Hosts the send-message flow. On first creation it adds the tab layout fragment to the main
 * content frame, and later screens stack on top through the fragment back stack. Back is handled
 * in layers. An open drawer closes first. If the form details screen is resumed and its recipient
 * search has focus, or skipFocusCheck is set, Back only drops the keyboard and focus. Otherwise it
 * may confirm discarding attachments before navigateBack pops or finishes. Activity results for
 * two request codes go to upload fragments nested in form details.
 */
package com.quabelor.xmobile

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.FragmentTransaction

import com.quabelor.xmobile.databinding.DummyBinding
import com.quabelor.xmobile.feature.send.view.FormDetailsFragment
import com.quabelor.xmobile.feature.send.view.RecipientSearchFragment
import com.quabelor.xmobile.feature.send.view.SendTabLayoutFragment
import com.quabelor.xmobile.feature.send.view.state.FormDetailsState
import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.mvvm.DummyViewModel

class SendActivity : XNavDrawerActivity<DummyBinding, DummyViewModel>() {

    /**
     * While true, Back takes the keyboard-and-focus branch even when the search bar lacks focus;
     * it stays set until setSkipFocusCheck changes it.
     */
    private var skipFocusCheck = false

    override fun getTitleResId() = R.string.nav_menu_item_send_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.setupViewModel(R.layout.dummy, DummyViewModel::class.java)
        super.onCreate(savedInstanceState)

        if (!this.isTaskRoot and intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            val intent = intent
            if (intent.action != null && intent.action == Intent.ACTION_MAIN) {
                // Started from the launcher while the task already has a root activity
                XLog.logWarning(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.")
                // Returning right after finish skips the action bar setup and the fragment
                // transaction for an activity that is closing.
                finish()
                return
            }
        }

        // This is the top-level send screen, so there is no up arrow and no action bar elevation,
        // and the title is set on both the action bar and the activity.
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        val actionBar2 = supportActionBar
        actionBar2?.setElevation(0f)
        val actionBar3 = supportActionBar
        actionBar3?.setTitle(R.string.nav_menu_item_send_message)
        this.setTitle(R.string.nav_menu_item_send_message)

        // On recreation the fragment manager restores the existing tab fragment, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val transaction: FragmentTransaction.() -> Unit = {
                this.add(R.id.main_content_frame, SendTabLayoutFragment(), SendTabLayoutFragment::class.java.simpleName)
            }
            val manager = supportFragmentManager
            manager.beginTransaction().apply(transaction).commit()
        }

    }

    override fun onResume() {
        val actionBar = supportActionBar
        // The send title is set again each time the activity resumes.
        actionBar?.setTitle(R.string.nav_menu_item_send_message)
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home button is routed through onBackPressed only when the back stack holds at
            // least one entry. Otherwise the superclass handles it.
            if (supportFragmentManager.backStackEntryCount >= 1) {
                // Routing Up through onBackPressed gives it the same drawer, focus and attachment
                // checks as the Back key.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setSkipFocusCheck(skipFocusCheck: Boolean) {
        this.skipFocusCheck = skipFocusCheck
    }

    /**
     * A fragment cleared the options menu (the device list shows none): the refresh item went with
     * it, so refresh is disabled as the form details screen does after clearing its menu.
     */
    fun onFragmentMenuCleared() {
        disableRefresh()
    }

    override fun onBackPressed() {
        // When closeDrawerIfOpen() returns true, none of the handling below runs.
        if(closeDrawerIfOpen()) return
        val fm = supportFragmentManager
        // If form details is absent or not resumed, Back goes straight to navigateBack.
        val formDetails = fm.findFragmentByTag(FormDetailsFragment::class.java.simpleName) as FormDetailsFragment?
        if (formDetails != null && formDetails.isResumed) {
            val childFragmentManager = formDetails.childFragmentManager
            val searchFrag = childFragmentManager.findFragmentByTag(RecipientSearchFragment::class.java.simpleName) as RecipientSearchFragment?
            if ((searchFrag != null && searchFrag.isResumed && searchFrag.recipientSearchBar!!.hasFocus()) || this.skipFocusCheck) {
                val currentFocus = this.currentFocus
                if (currentFocus != null) {
                    val inputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
                // Moving focus to the form layout takes it off the search bar. With skipFocusCheck
                // false, the next Back falls through to the attachment check.
                val detailsLayout = this.findViewById<View>(R.id.form_details_layout)!!
                detailsLayout.requestFocus()
            } else {
                val viewModel = formDetails.viewModel

                // A null state gives false. For example, UPLOADED with
                // promptAttachmentLossIfRequired false navigates at once, while REMOVE with the
                // flag true shows the dialog.
                val promptUser: Boolean = ((viewModel.state.value as FormDetailsState?)?.attachmentTokenState == AttachmentTokenState.UPLOADED
                        || (viewModel.state.value as FormDetailsState?)?.attachmentTokenState == AttachmentTokenState.REMOVE)
                        && (viewModel.state.value as FormDetailsState?)?.promptAttachmentLossIfRequired == true

                if (promptUser) {
                    // The dialog cannot be cancelled, so the user must choose. No leaves the
                    // screen as it is, and Yes runs navigateBack.
                    val alertDialog = AlertDialog.Builder(this).apply {
                        setTitle(this@SendActivity.resources.getText(R.string.confirm_exit))
                        setCancelable(false)
                        setMessage(this@SendActivity.resources.getText(R.string.images_will_be_discarded))
                        setNegativeButton(android.R.string.no, null)
                        setPositiveButton(android.R.string.yes) { _, _ -> navigateBack()}
                    }.create()
                    alertDialog.show()
                } else {
                    navigateBack()
                }
            }
        } else {
            navigateBack()
        }
    }

    /**
     * The back stack count is checked before popBackStack() is called. popBackStack() runs on
     * every path, even right after finish().
     */
    private fun navigateBack() {
        // With one entry, the pop returns to the base tab screen, so the drawer indicator comes
        // back. With two or more, the method only pops.
        if (supportFragmentManager.backStackEntryCount == 1) {
            val drawerToggle = getDrawerToggle()
            drawerToggle?.setDrawerIndicatorEnabled(true)
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        }
        supportFragmentManager.popBackStack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 3 goes to the child tagged with the CONFERENCE_BRIDGE type name, and 2 to
        // the DOCUMENT_UPLOAD one. If form details or that child is missing, the result is
        // dropped, and other codes go to the superclass.
        if (requestCode == 3) {
            val formDetails = supportFragmentManager.findFragmentByTag(FormDetailsFragment::class.java.simpleName)
            if (formDetails != null) {
                val uploadFrag = formDetails.childFragmentManager.findFragmentByTag(Section.Type.CONFERENCE_BRIDGE.toString())
                uploadFrag?.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode == 2) {
            val formDetails = supportFragmentManager.findFragmentByTag(FormDetailsFragment::class.java.simpleName)
            if (formDetails != null) {
                val uploadFrag = formDetails.childFragmentManager.findFragmentByTag(Section.Type.DOCUMENT_UPLOAD.toString())
                uploadFrag?.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * Used as the log tag for the warning written in onCreate.
         */
        private val TAG = SendActivity::class.java.simpleName
    }

}
