/*
 * Hosts the QuabeLor login screen and acts as the View of its view model. In onViewModelCreated
 * the fragment fills the view model's dependencies from the application and from the arguments
 * that newInstance packs with Parceler. The view interface is implemented with long Toasts, and
 * several error kinds reuse the same string. The fragment also replaces the options menu with the
 * login menu, whose privacy item opens the privacy policy through the view model's message
 * presenter.
 */
package com.quabelor.xmobile.login.mvvm

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.databinding.FragmentShowQuabelorLoginBinding
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.parceler.Parcels

class ShowQuabeLorLoginFragment : XFragment<FragmentShowQuabelorLoginBinding, ShowQuabeLorLoginFragmentViewModel>(), ShowQuabeLorLoginFragmentViewModel.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.fragment_show_quabelor_login, ShowQuabeLorLoginFragmentViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        (requireActivity() as AppCompatActivity).supportActionBar!!.show()
    }

    override fun onViewModelCreated(viewModel: ShowQuabeLorLoginFragmentViewModel) {
        viewModel as ShowQuabeLorLoginFragmentViewModel
        val application = requireActivity().application as QuabeLorApplication

        viewModel.run {
            retrofitFactory = application.retrofitFactory
            // Throws when the fragment was not created through newInstance, because arguments are
            // then null.
            account = Parcels.unwrap(arguments!!.getParcelable("account")) as Account
            // The wrapped flag may be null, and comparing with true turns null into false.
            showForgotPasswordSnackbar = Parcels.unwrap<Boolean?>(arguments!!.getParcelable("show_snackbar")) == true
            progressCircle = ProgressCircleViewModel()
            messagePresenter = application.getMessagePresenter()
            // The view is assigned last, after every dependency it may rely on is in place.
            view = this@ShowQuabeLorLoginFragment
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(account: Account, showForgotPasswordSnackbar: Boolean?): ShowQuabeLorLoginFragment {
            val bundle = Bundle()
            bundle.putParcelable("account", Parcels.wrap(account))
            // A null Boolean is wrapped as-is, and the view model treats it as false.
            bundle.putParcelable("show_snackbar", Parcels.wrap(showForgotPasswordSnackbar))
            val fragment = ShowQuabeLorLoginFragment()
            fragment.arguments = bundle

            return fragment
        }
    }


    override fun showNetworkError() {
        Toast.makeText(requireActivity().applicationContext, R.string.service_unavailable,
                Toast.LENGTH_LONG)
                .show()
    }

    override fun showServerError() {
        Toast.makeText(requireActivity().applicationContext, R.string.connection_error,
                Toast.LENGTH_LONG)
                .show()
    }

    override fun showUnauthorizedError() {
        Toast.makeText(requireActivity().applicationContext, R.string.invalid_settings,
                Toast.LENGTH_LONG)
                .show()
    }

    /**
     * Generic errors show the same service_unavailable text as network errors.
     */
    override fun showGenericError() {
        Toast.makeText(requireActivity().applicationContext, R.string.service_unavailable,
                Toast.LENGTH_LONG)
                .show()
    }

    /**
     * Rate-limit errors reuse the timeout_error string.
     */
    override fun showRateLimitError() {
        Toast.makeText(requireActivity().applicationContext, R.string.timeout_error,
                Toast.LENGTH_LONG)
                .show()
    }

    override fun showAccountLockedError() {
        Toast.makeText(requireActivity().applicationContext, R.string.inactive_or_no_permission_user,
                Toast.LENGTH_LONG)
                .show()
    }

    /**
     * An empty password shows the same invalid_settings text as an unauthorized response.
     */
    override fun showEmptyPasswordError() {
        Toast.makeText(requireActivity().applicationContext, R.string.invalid_settings,
                Toast.LENGTH_LONG)
                .show()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items added by the activity or other fragments so that only the login menu is
        // shown.
        menu!!.clear()
        inflater.inflate(R.menu.xm_login_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.privacy_link_item -> {
                // The cast is needed to reach the messagePresenter assigned in onViewModelCreated.
                val viewModel = getViewModel() as ShowQuabeLorLoginFragmentViewModel
                viewModel.messagePresenter.openPrivacyPolicy()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onResume() {
        super.onResume()
        // Sets the title again each time the fragment resumes, for example on returning from
        // another screen.
        requireActivity().setTitle(R.string.app_name)
    }
}
