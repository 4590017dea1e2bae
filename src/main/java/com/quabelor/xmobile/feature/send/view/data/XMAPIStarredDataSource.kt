/*
 * Implements the starred operations directly against the user preferences REST resource, with no
 * local state. Each method resolves an account and builds an XMUserPreferencesResource client for
 * it through RetrofitFactory at ResourcePath.XM_API_VER_01. Every call is addressed by the
 * account's userUUID. Write calls discard the response body via ignoreElement, so callers see only
 * completion or error. When no account can be found, reads complete empty and writes fail with
 * IllegalStateException.
 */
package com.quabelor.xmobile.feature.send.view.data

import android.content.Context
import com.quabelor.xmobile.model.xm.people.XMUserPreferenceReference
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.model.xm.people.XMUserPreferencesUpsert
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.xm.XMUserPreferencesResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.Completable
import io.reactivex.Observable

abstract class XMAPIStarredDataSource(private val context: Context, private val retrofitFactory: RetrofitFactory, private val xSharedPreferencesManager: XSharedPreferencesManager) : StarredDataSource {



    override fun getAllStarred(account: Account?) : Observable<XMUserPreferences> {

        // An explicit account wins over the current one; with neither, the Observable completes
        // without emitting.
        val localAccount : Account = account ?: xSharedPreferencesManager.currentAccount ?: return Observable.empty()

        val api = retrofitFactory.call(context, localAccount, ResourcePath.XM_API_VER_01, XMUserPreferencesResource::class.java)

        // toObservable matches the StarredDataSource signature; the cached subclass maps this
        // stream to store the result.
        return api.getUserPreferences(localAccount.userUUID).toObservable()

    }

    override fun addStarredForm(formId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            val xmFormPreference = XMUserPreferenceReference(formId)
            // The return inside let is a non-local return from addStarredForm, so the elvis
            // fallback applies only when there is no current account.
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMUserPreferencesResource::class.java).addFormUserPreference(it.userUUID, xmFormPreference).ignoreElement()
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun removeStarredForm(formId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            // Deletion passes the raw formId, whereas adding sends it wrapped in an
            // XMUserPreferenceReference.
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMUserPreferencesResource::class.java).deleteFormUserPreference(it.userUUID, formId).ignoreElement()
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun addStarredScenario(scenarioId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            val xmScenarioPreference = XMUserPreferenceReference(scenarioId)
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMUserPreferencesResource::class.java).addScenarioUserPreference(it.userUUID, xmScenarioPreference).ignoreElement()
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun removeStarredScenario(scenarioId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMUserPreferencesResource::class.java).deleteScenarioUserPreference(it.userUUID, scenarioId).ignoreElement()
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun replaceStarred(account : Account?, forms : List<String>, scenarios : List<String>) : Completable {
        val localAccount : Account = account ?: xSharedPreferencesManager.currentAccount ?: return Completable.error(IllegalStateException("No current account set"))
        // Sends the full lists in one upsert, each id wrapped as an XMUserPreferenceReference;
        // empty lists are passed through unchanged.
        return retrofitFactory.call(context, localAccount, ResourcePath.XM_API_VER_01, XMUserPreferencesResource::class.java).replaceUserPreferences(localAccount.userUUID, XMUserPreferencesUpsert(forms.map { XMUserPreferenceReference(it) }, scenarios.map { XMUserPreferenceReference(it) })).ignoreElement()
    }
}
