/*
 * Shows an about list of name and value rows: the app version, the host and host version when a
 * host version is stored, the device ID, and an open source licences row that opens the licences
 * screen when tapped. onCreate takes the preference and token managers from the application
 * object, and onViewCreated builds the adapter. onStart then rebuilds every row each time the
 * fragment starts and subscribes to the cached token. The token fills in the device ID row later.
 * onStop clears that subscription so no update reaches a stopped fragment.
 */
package com.quabelor.xmobile

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.ListFragment
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class AboutListFragment : ListFragment(), AdapterView.OnItemClickListener {
  private lateinit var prefManager: XSharedPreferencesManager
  private lateinit var firebaseTokenManager: FirebaseTokenManager
  private lateinit var adapter: ArrayAdapter<AboutProperty>
  /**
   * Holds the token subscription made in onStart. clear() in onStop disposes it but keeps the
   * container usable, so the next onStart can add a new one.
   */
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The application context must be an QuabeLorApplication, or the cast throws.
    requireContext().applicationContext.let {
      it as QuabeLorApplication
      prefManager = it.sharedPreferencesManager
      firebaseTokenManager = it.firebaseTokenManager
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.padded_list, container, false)
  }

  override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    adapter.getItem(position)?.let {
      // Matches the tapped row by its label, ignoring case, against the same string resource used
      // to build the licences row in onStart, so other rows do nothing.
      if (it.name.equals(resources.getString(R.string.xm_about_open_source_licences), true)) {
        startActivity(Intent(activity, OpenSourceLicencesActivity::class.java))
      }
    }
  }

  override fun onStart() {
    super.onStart()

    // onStart runs every time the fragment becomes visible again, so without this clear each
    // return would append a second copy of every row.
    adapter.clear()

    // Show the application version
    val versionName: String = try {
      val activity = activity as XActivity<*, *>?
      activity!!.packageManager.getPackageInfo(activity.packageName, 0).versionName!!
    } catch (e: PackageManager.NameNotFoundException) {
      // Used when the package manager cannot find this package's info; the row then shows the
      // unknown string.
      getString(R.string.unknown)
    }
    adapter.add(AboutProperty(
        resources.getText(R.string.xm_app_version).toString(),
        versionName
    ))

    // Also, show the quabeLor host version, if known
    val version = prefManager.getCurrentAccountString("com.quabelor.xmobile.model.Home.version", null)
    // The host and host version rows appear only when a non-empty version is stored for the
    // current account; the host value falls back to an empty string.
    if (version != null && version.isNotEmpty()) {
      adapter.add(AboutProperty(
          resources.getText(R.string.xm_host).toString(),
          prefManager.getCurrentAccountString(XSharedPreferences.PREF_KEY_XM_HOST.getKeyString(activity!!.applicationContext), "")
      ))
      adapter.add(AboutProperty(
          resources.getText(R.string.xm_host_version).toString(),
          version
      ))
    }

    // Added with an empty value and changed later: the adapter holds this same object, so setting
    // value and calling notifyDataSetChanged redraws the row in place.
    val deviceIdProperty = AboutProperty(resources.getText(R.string.xm_about_mobile_device_id).toString(), "")
    adapter.add(deviceIdProperty)
      disposables.add(
        firebaseTokenManager
          .cachedToken
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe (
            {
              deviceIdProperty.value = it
              adapter.notifyDataSetChanged()
            },
            {
              // On failure the device ID row stays in the list with its empty value.
              XLog.logWarningThrowable(
                logTag,
                "Unable to get Firebase instance ID. Will not show on about fragment.",
                it
              )
            }
          )
      )

    // Added last; its label must stay equal to the string checked in onItemClick, or taps on it
    // stop opening the licences screen.
    adapter.add(AboutProperty(
        resources.getText(R.string.xm_about_open_source_licences).toString(),
        ""
    ))
  }

  override fun onStop() {
    super.onStop()
    disposables.clear()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // getView inflates its own two-line layout for new rows and reuses convertView for recycled
    // ones, filling the description with the value and the title with the name.
    adapter = object : ArrayAdapter<AboutProperty>(view.context, R.layout.xlist_entry_name) {
      override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.xlist_entry_name_description, null)

        getItem(position)?.let {
          v.findViewById<TextView>(R.id.listEntryDescription)!!.text = it.value
          v.findViewById<TextView>(R.id.listEntry)!!.text = it.name
        }

        return v
      }
    }

    listAdapter = adapter
    listView.onItemClickListener = this
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    private val logTag = AboutListFragment::class.java.simpleName
  }

  /**
   * Two properties are equal only when both name and value match; the no-argument constructor
   * gives both as null.
   */
  class AboutProperty(val name: String?, var value: String?) {
    constructor() : this(null, null)

    override fun equals(other: Any?): Boolean {
      return if (this === other) {
        true
      } else if (other !is AboutProperty) {
        false
      } else {
        if (this.name != other.name) {
          return false
        } else if (this.value != other.value) {
          return false
        } else {
          return true
        }
      }
    }

    override fun hashCode(): Int {
      // Combines both fields as 31 times the name hash plus the value hash, with null counting as
      // 0, so a property with both null hashes to 0.
      var result = name?.hashCode() ?: 0
      result = 31 * result + (value?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "AboutProperty(name=" + this.name + ", value=" + this.value + ")"
    }
  }
}
