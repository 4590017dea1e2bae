/*
 * Keeps a phone-number form's state as observable fields for data binding: a country chosen by
 * index into a loaded list, a national number as typed, and an extension. On the first resume it
 * loads the countries and the current person, plus that person's site if there is one, in
 * parallel. It then picks a country, either from a number stashed earlier by populatePhoneNumber
 * or from the site's three-letter country code, and snapshots the fields so isPhoneNumberChanged
 * can compare against them. Each change of the selected index reformats the number for the new
 * region and notifies the listener. The contacts-permission flow shows a dialog of numbers found
 * on the device, and the chosen one is fed back through populatePhoneNumber.
 */
package com.quabelor.xmobile.component.phone

import android.Manifest
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.google.common.base.Strings
import com.google.common.collect.Iterators
import com.google.common.collect.Lists
import com.google.common.collect.ImmutableList
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.model.CountriesListWrapper
import com.quabelor.xmobile.model.Country
import com.quabelor.xmobile.model.DevicePhoneNumber
import com.quabelor.xmobile.model.XMSite
import com.quabelor.xmobile.mvvm.SubViewModel
import com.quabelor.xmobile.mydevices.DeviceDetailViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.CountriesResource
import com.quabelor.xmobile.ui.resource.PeopleResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.SitesResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import com.quabelor.xmobile.utils.retrofit.ViewModelResumeAwareConsumer
import com.quabelor.xmobile.utils.retrofit.ViewModelResumeAwareRetrofitErrorConsumer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import retrofit2.HttpException
import java.util.Locale

class PhoneEntryViewModel : SubViewModel() {
    /**
     * Holds the text as typed or as formatted. getUnformattedPhoneNumber strips the separators
     * before the value is output or validated.
     */
    private val phoneNumber: ObservableField<String> = ObservableField("")
    private val phoneExtension: ObservableField<String> = ObservableField("")
    /**
     * Index into countries, where -1 means no country is selected. A change of value fires
     * onSelectedCountryChanged through the callback registered in init. Iterators.indexOf returns
     * -1 when nothing matches, so a failed lookup clears the selection.
     */
    private val selectedCountryIndex = ObservableInt(-1)
    private var devicePhoneNumber: DevicePhoneNumber? = null
    private var retrofitFactory: RetrofitFactory? = null
    private var sharedPreferencesManager: XSharedPreferencesManager? = null
    private var countriesAdapter: CountriesSpinnerAdapter? = null
    /**
     * Starts with the region of the device locale. onSelectedCountryChanged switches it to the
     * selected country's code.
     */
    private val phoneFormatter = PhoneFormatterTextWatcher(Locale.getDefault().country)
    private var listener: PhoneEntryViewModelListener? = null
    /**
     * Set to true only in the load's success handler. It gates the reload in onResume, the
     * stashing in populatePhoneNumber, and the snapshot in saveCurrentState.
     */
    private var loaded = false
    /**
     * Immutable copy. Every index in selectedCountryIndex refers to positions in this list.
     */
    private var countries: List<Country> = ImmutableList.of()
    private var loadDisposable: Disposable? = null
    var isPhoneNumberEnabled = true
        private set
    var isExtensionEnabled = true
        private set
    var isCountrySelectorEnabled = true
        private set
    /**
     * Baseline for isPhoneNumberChanged. It starts at the initial values (-1, "", "") and is
     * overwritten by saveCurrentState after loading.
     */
    private var savedCountryIndex: Int = selectedCountryIndex.get()
    private var savedPhoneNumber: String? = phoneNumber.get()
    private var savedExtension: String? = phoneExtension.get()
    private val uiScheduler = AndroidSchedulers.mainThread()
    /**
     * Used for validation, parsing and region lookups. showPhoneNumberSelector is the exception:
     * it fetches its own instance for formatting.
     */
    var phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    interface PhoneEntryViewModelListener

    interface View {
        fun showLoading()

        fun hideLoading()

        fun showNetworkError()

        fun showError(error: String?)

        fun onPermissionDenied()
    }

    /**
     * ObservableInt only notifies when the value actually changes, so setting the same index again
     * does not reformat the number.
     */
    init {
        selectedCountryIndex.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(observable: Observable, i: Int) {
                onSelectedCountryChanged(this@PhoneEntryViewModel)
            }
        })
    }

    /**
     * Only notifies the listener. Unlike onAfterTextChanged, it does not reformat the text.
     */
    fun onPhoneNumberEdited(editable: Editable) {
        notifyListener()
    }

    /**
     * Reformats the editable in place before notifying, so the listener sees the formatted text.
     */
    fun onAfterTextChanged(editable: Editable) {
        phoneFormatter.afterTextChanged(editable)
        notifyListener()
    }

    /**
     * Example: a dialing code of "1", a number of "800-123-1234" and an extension of "10" give
     * "+18001231234;ext=10". With no country selected, the "+" and dialing code are omitted.
     */
    fun getFullPhoneNumber(): String {
        val sb = StringBuilder()

        getSelectedCountry()?.let {
            sb.append("+").append(it.dialingCode)
        }

        return sb.append(getUnformattedPhoneAndExtension()).toString()
    }

    fun getCountriesAdapter(): CountriesSpinnerAdapter? {
        return countriesAdapter
    }

    /**
     * The dial code comes from libphonenumber's table for the region, not from Country.dialingCode
     * as in getFullPhoneNumber. With no country selected, both the region and the dial code are
     * null.
     */
    fun buildDevicePhoneNumber(): DevicePhoneNumber {
        val regionCode = getSelectedCountry()?.code
        val countryDialCode = regionCode?.let {
            phoneNumberUtil.getCountryCodeForRegion(it).toString()
        }

        return DevicePhoneNumber(regionCode, countryDialCode, getUnformattedPhoneAndExtension())
    }

    /**
     * Trims every character at or below a space from both ends.
     */
    fun getTrimmedExtension(): String {
        return this.phoneExtension.get()!!.trim { it <= ' ' }
    }

    fun getPhoneExtensionField(): ObservableField<String> {
        return phoneExtension
    }

    fun getPhoneNumberField(): ObservableField<String> {
        return phoneNumber
    }

    /**
     * Precondition: the index is either -1 or within the bounds of countries.
     */
    fun getSelectedCountry(): Country? {
        return if (selectedCountryIndex.get() != -1)
            countries[selectedCountryIndex.get()]
        else
            null
    }

    fun getSelectedCountryIndexField(): ObservableInt {
        return selectedCountryIndex
    }

    /**
     * Example: "800 123 1234" with the extension " 10 " gives "8001231234;ext=10". An extension
     * that is empty after trimming leaves ";ext=" off.
     */
    fun getUnformattedPhoneAndExtension(): String {
        val sb = StringBuilder(getUnformattedPhoneNumber())

        if (!TextUtils.isEmpty(getTrimmedExtension())) {
            sb.append(";ext=").append(getTrimmedExtension())
        }

        return sb.toString()
    }

    /**
     * Removes only hyphens, spaces, dots and plus signs. Parentheses and letters are kept, so
     * "(800) 123" becomes "(800)123".
     */
    fun getUnformattedPhoneNumber(): String {
        return this.phoneNumber.get()!!.replace("[- .+]".toRegex(), "").trim { it <= ' ' }
    }

    fun hasSelectedCountry(): Boolean {
        return selectedCountryIndex.get() >= 0
    }

    /**
     * The saved number is normalised the same way as the current one, so a formatting-only
     * difference such as "800-123" versus "800123" does not count as a change.
     */
    fun isPhoneNumberChanged(): Boolean {
        return savedCountryIndex != selectedCountryIndex.get()
                || savedPhoneNumber!!.replace("[- .+]".toRegex(), "").trim { it <= ' ' } != getUnformattedPhoneNumber()
                || savedExtension!!.trim { it <= ' ' } != getTrimmedExtension()
    }

    /**
     * Precondition: the unformatted number must parse as a Long. An empty or non-digit value makes
     * toLong throw NumberFormatException. VALID is tested first, so a number that passes both
     * checks reports VALID.
     */
    fun getPhoneNumberValidity(): PhoneNumberValidity {
        val number = Phonenumber.PhoneNumber()

        getSelectedCountry()?.dialingCode?.let {
            number.setCountryCode(it.toInt())
        }

        number.setNationalNumber(getUnformattedPhoneNumber().toLong())
        // Uses the raw extension, whereas the output methods use the trimmed one.
        number.setExtension(phoneExtension.get()!!)

        return when {
            phoneNumberUtil.isValidNumber(number) -> PhoneNumberValidity.VALID
            phoneNumberUtil.isPossibleNumber(number) -> PhoneNumberValidity.POSSIBLE
            else -> PhoneNumberValidity.INVALID
        }
    }

    /**
     * Builds the number the same way as getPhoneNumberValidity, with the same Long precondition,
     * and then asks libphonenumber for its type.
     */
    fun isPremiumRate(): Boolean {
        val number = Phonenumber.PhoneNumber()

        getSelectedCountry()?.dialingCode?.let {
            number.setCountryCode(it.toInt())
        }

        number.setNationalNumber(getUnformattedPhoneNumber().toLong())
        number.setExtension(phoneExtension.get()!!)

        return (phoneNumberUtil.getNumberType(number) == PhoneNumberUtil.PhoneNumberType.PREMIUM_RATE)
    }

    /**
     * If the permission is already granted, the selector opens at once. Otherwise the request uses
     * code 1, which onRequestPermissionsResult checks before opening the selector.
     */
    fun requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            showPhoneNumberSelector()
        } else {
            activity.requestPermissions(
                arrayOf(
                    Manifest.permission.READ_CONTACTS
                ), 1
            )
        }
    }

    /**
     * Selects index 0, or -1 for an empty list. The index callback then switches the formatter to
     * that country. The adapter receives the caller's list rather than the immutable copy.
     */
    fun setCountries(countries: List<Country>) {
        this.countries = ImmutableList.copyOf(countries)
        countriesAdapter?.setCountries(countries)

        val defaultCountryIndex = if (countries.size > 0) 0 else -1

        selectedCountryIndex.set(defaultCountryIndex)
    }

    /**
     * Before loading, this only stores the number. After loading, it selects the first country
     * whose dialingCode equals the dial code (-1 if none), then fills in the number and extension.
     */
    fun populatePhoneNumber(devicePhoneNumber: DevicePhoneNumber?) {
        // Countries are needed to map the dial code to an index, so the number is stashed and
        // applied once the load in onResume succeeds.
        if (!loaded) {
            this.devicePhoneNumber = devicePhoneNumber
            return
        }

        if (devicePhoneNumber == null) {
            XLog.logInfo(TAG, "No phone number to populate")
            return
        }

        // Precondition: once loading is done, the dial code must be non-null.
        val countryDialCode = devicePhoneNumber.countryDialCode!!

        selectedCountryIndex.set(
            Iterators.indexOf(countries.iterator()) { input ->
                countryDialCode == input?.dialingCode
            })

        // Clear any previous extension before parsing
        setPhoneExtension("")

        // Splitting "8001231234;ext=10" gives ["8001231234", "10"]. Setting both parts here keeps
        // them even if the parse below fails.
        if (devicePhoneNumber.phoneNumber!!.contains(";ext=")) {
            val split = devicePhoneNumber.phoneNumber!!.split(";ext=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            phoneNumber.set(Strings.nullToEmpty(split[0]))
            setPhoneExtension(split[1])
        }

        try {
            // On success, the number field holds the digits of the national number, and a parsed
            // extension replaces the split one. On NumberParseException, the split values stay; if
            // the input had no ";ext=", the field keeps its previous text.
            val number = phoneNumberUtil.parse(devicePhoneNumber.phoneNumber, devicePhoneNumber.regionCode)
            phoneNumber.set(Strings.nullToEmpty(number.nationalNumber.toString()))

            val extension = number.getExtension()
            if (!TextUtils.isEmpty(extension)) {
                setPhoneExtension(extension)
            }
        } catch (e: NumberParseException) {
            XLog.logDebug(TAG, "Phone number which is getting populated is invalid: ${devicePhoneNumber.phoneNumber}")
        }
    }

    /**
     * Populates the fields from a complete number that already contains the country code.
     * @param combinedNumber combined number; e.g. "+18001231234;ext=10123"
     * @throws NumberParseException if the number cannot be parsed
     */
    @Throws(NumberParseException::class)
    fun setCombinedPhoneNumber(combinedNumber: String) {
        // With a null region, parse needs a leading "+" and country code or it throws. Example:
        // "+18001231234;ext=10123" gives country code 1, which maps to the region for that code,
        // and then "8001231234;ext=10123".
        val phoneNumber = phoneNumberUtil.parse(combinedNumber, null)
        val regionCode = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.countryCode)
        val sb = StringBuilder(phoneNumber.nationalNumber.toString())
        if (phoneNumber.hasExtension()) {
            sb.append(";ext=").append(phoneNumber.getExtension())
        }
        setPhoneNumberWithCountry(regionCode, sb.toString())
    }

    /**
     *
     * @param countryCode XX that represents the country in form of an ISO 3166-1 alpha-2 code.
     * @param phoneNumber phone number, potentially with phone extension; e.g. "18001231234;ext=10123"
     */
    fun setPhoneNumberWithCountry(countryCode: String, phoneNumber: String) {
        // populatePhoneNumber matches countries by this dial code only. For a code shared by
        // several regions, the first country in list order is chosen, which may differ from
        // countryCode.
        val countryDialingCode = phoneNumberUtil.getCountryCodeForRegion(countryCode).toString()

        populatePhoneNumber(DevicePhoneNumber(countryCode, countryDialingCode, phoneNumber))
    }

    fun setListener(listener: PhoneEntryViewModelListener?) {
        this.listener = listener
    }

    fun setPhoneNumberEnabled(phoneNumberEnabled: Boolean) {
        isPhoneNumberEnabled = phoneNumberEnabled
    }

    fun setPhoneExtension(phoneExtension: String) {
        this.phoneExtension.set(Strings.nullToEmpty(phoneExtension))
    }

    fun setExtensionEnabled(extensionEnabled: Boolean) {
        isExtensionEnabled = extensionEnabled
    }

    fun setCountrySelectorEnabled(countrySelectorEnabled: Boolean) {
        isCountrySelectorEnabled = countrySelectorEnabled
    }

    fun setRetrofitFactory(retrofitFactory: RetrofitFactory?) {
        this.retrofitFactory = retrofitFactory
    }

    fun setSharedPreferencesManager(sharedPreferencesManager: XSharedPreferencesManager?) {
        this.sharedPreferencesManager = sharedPreferencesManager
    }

    /**
     * Does nothing before loading, so the baseline is not replaced by values entered before the
     * countries arrive.
     */
    fun saveCurrentState() {
        if (!loaded) {
            return
        }

        savedCountryIndex = selectedCountryIndex.get()
        savedPhoneNumber = phoneNumber.get()
        savedExtension = phoneExtension.get()
    }

    private fun showPhoneNumberSelector() {
        val locator = DevicePhoneNumberLocator(activity)
        val builder = PhoneNumberSelectorAlertDialog.PhoneNumberSelectorAlertDialogBuilder(activity)
        val countries = this.countries
        val devicePhoneNumbers = locator.findDevicePhoneNumbers()
        val phoneNumberUtil = PhoneNumberUtil.getInstance()

        // Lists.transform is a lazy view, so each label is formatted when the dialog items read
        // it.
        val phoneNumbers = Lists.transform(devicePhoneNumbers) { input -> PhoneNumberSelectorAlertDialog.PhoneNumberSelectorAlertDialogBuilder.formatPhoneNumber(phoneNumberUtil, input) }

        // With numbers found, the dialog shows a single-choice list plus Cancel. With none found,
        // it shows only a message and OK.
        if (devicePhoneNumbers.isNotEmpty()) {
            builder
                .setTitle(R.string.select_a_phone_number)
                .setNegativeButton(R.string.cancel, DismissDialogListener.INSTANCE)

            val items = PhoneNumberSelectorAlertDialogItems(phoneNumbers, countries, devicePhoneNumbers, builder.context)

            builder
                .setSingleChoiceItems(items, -1
                ) { dialog, position -> builder.onItemClicked(devicePhoneNumbers, dialog, position) }
        } else {
            builder
                .setTitle(builder.context.getString(R.string.no_phone_number_title))
                .setMessage(builder.context.getString(R.string.no_phone_number_message))
                .setPositiveButton(R.string.ok, DismissOnClickListener.INSTANCE)
        }

        // A chosen number goes through populatePhoneNumber, which selects its country and fills
        // the fields.
        builder.setSelectionListener(object : PhoneNumberSelectorAlertDialog.PhoneNumberSelectionListener {
            override fun onPhoneNumberSelected(devicePhoneNumber: DevicePhoneNumber) {
                populatePhoneNumber(devicePhoneNumber)
            }
        })

        builder.create().show()
    }

    /**
     * An empty grantResults array is ignored. A single granted result counts as granted, and the
     * view is told only when every result is denied. The selector reopens only for request code 1.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isEmpty()) {
            return
        }

        var permissionDenied = true

        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                permissionDenied = false
            }
        }

        if (permissionDenied) {
            (view as View).onPermissionDenied()
        } else if (requestCode == 1) {
            showPhoneNumberSelector()
        }
    }

    /**
     * Loads only once. If the activity is paused before the load succeeds, onPause disposes it
     * while loaded is still false, so the next resume retries.
     */
    override fun onResume() {
        super.onResume()

        if (loaded) {
            return
        }

        val userUuid = sharedPreferencesManager!!.getPreferenceString(
            XSharedPreferences.PREF_KEY_XM_USER_UUID, "")

        val account = sharedPreferencesManager!!.getCurrentAccount()
        val countries = retrofitFactory!!
            .createRetrofit(context,
                account!!,
                ResourcePath.MOBILE_API_VER_01,
                CountriesResource::class.java)
            .getCountries(true)

        val account2 = sharedPreferencesManager!!.getCurrentAccount()
        val xmResource = retrofitFactory!!
            .createRetrofit(context,
                account2!!,
                ResourcePath.MOBILE_API_VER_01,
                PeopleResource::class.java)

        // The flatMap emits either an XMSite or Unit, which is why the success handler tests the
        // second value with "as?".
        val personAndSite = xmResource.getPerson(userUuid!!)
            .flatMap<Any> { person ->
                val site = person.xmSiteInfoWrapper

                // If we have a site, fetch it, else return a Single that emits a placeholder
                if (site != null)
                    fetchSite(this@PhoneEntryViewModel, site.id)
                else
                    Single.just(Unit)
            }

        // zip waits for both sources, and an error in either fails the whole load. toMaybe lets
        // onErrorComplete swallow the error after it has been reported. Results are observed on
        // the main thread, where the view and the observable fields are updated.
        val maybe = Single.zip(countries, personAndSite, BiFunction { t, u -> Pair(t, u) })
            .toMaybe()
            .observeOn(uiScheduler)

        val onSubscribe = object : ViewModelResumeAwareConsumer<Disposable>(this@PhoneEntryViewModel
        ) {
            override fun consumeItem(disposable: Disposable) {
                getView(this@PhoneEntryViewModel).showLoading()
            }
        }
        // Order of events: showLoading on subscribe; then either the success handler or error
        // reporting; errors are turned into completion; and doFinally hides the loading indicator,
        // provided isRunning is set.
        loadDisposable = maybe.doOnSubscribe(onSubscribe)
            .doOnSuccess(object : ViewModelResumeAwareConsumer<Any>(this@PhoneEntryViewModel
            ) {
                override fun consumeItem(result: Any) {
                    val pair = result as Pair<*, *>
                    // Set before populatePhoneNumber is called, so that call applies the stashed
                    // number instead of stashing it again.
                    loaded = true

                    val countries = (pair.first as CountriesListWrapper?)?.countries!!
                    setCountries(countries)

                    // A stashed number takes priority over the site's country.
                    if (devicePhoneNumber != null) {
                        populatePhoneNumber(devicePhoneNumber)
                    } else {
                        val site = pair.second as? XMSite
                        if (site != null) {
                            selectCountryByCode3(this@PhoneEntryViewModel, site.country!!)
                        }
                    }

                    // The snapshot is taken after the fields are filled, so isPhoneNumberChanged
                    // starts out false.
                    saveCurrentState()
                }
            })
            .doOnError(object : ViewModelResumeAwareRetrofitErrorConsumer(this@PhoneEntryViewModel, 401) {
                override fun onUnauthorized(httpException: HttpException) {
                    getView(this@PhoneEntryViewModel).showNetworkError()
                }

                override fun onOtherError(throwable: Throwable) {
                    getView(this@PhoneEntryViewModel).showError(throwable.message)
                }
            })
            .onErrorComplete()
            .doFinally(object : Action {
                @Throws(Exception::class)
                override fun run() {
                    if (isRunning) {
                        getView(this@PhoneEntryViewModel).hideLoading()
                    }
                }
            })
            .subscribe()
    }

    override fun onPause() {
        // Disposing cancels a load that is still in flight. In RxJava 2, doFinally also runs on
        // dispose, so hideLoading can run here when isRunning is set.
        loadDisposable?.dispose()
        loadDisposable = null
        super.onPause()
    }

    override fun onViewAttached(bound: Boolean) {
        // Created from the current list on each attach. Lists that arrive later reach it through
        // setCountries.
        countriesAdapter = CountriesSpinnerAdapter(countries, R.layout.country_spinner_layout, context)
    }

    private fun notifyListener() {
        // Precondition: the listener must be a DeviceDetailViewModel, because it is cast to one.
        if (listener != null) {
            (listener as DeviceDetailViewModel).notifyViewChanged()
        }
    }

    enum class PhoneNumberValidity {
        INVALID, POSSIBLE, VALID
    }

    companion object {
        private val TAG = PhoneEntryViewModel::class.java.simpleName

        /**
         * Reformats the existing text for the new region. With no country selected, it only
         * notifies the listener.
         */
        internal fun onSelectedCountryChanged(model: PhoneEntryViewModel) {
            if (model.hasSelectedCountry()) {
                model.phoneFormatter.setRegion(model.countries[model.selectedCountryIndex.get()].code!!)
                model.phoneNumber.set(
                    model.phoneFormatter.formatNumber(model.phoneNumber.get()!!)
                )
            }

            model.notifyListener()
        }

        /**
         * Selects the first country whose code3 matches, or -1 if none does.
         */
        internal fun selectCountryByCode3(model: PhoneEntryViewModel, countryCode3: String) {
            model.selectedCountryIndex.set(Iterators.indexOf(model.countries.iterator()) { input -> countryCode3 == input?.code3
            })

        }

        private fun getView(model: PhoneEntryViewModel): PhoneEntryViewModel.View {
            return model.view as View
        }

        /**
         * Fetches the site with the current account.
         */
        private fun fetchSite(model: PhoneEntryViewModel, siteId: String?): Single<XMSite> {
            val account1 = model.sharedPreferencesManager!!.getCurrentAccount()

            return model.retrofitFactory!!
                .createRetrofit(model.context,
                    account1!!,
                    ResourcePath.MOBILE_API_VER_01,
                    SitesResource::class.java)
                .getSite(siteId)
        }
    }
}
