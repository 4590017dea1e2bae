package com.quabelor.xmobile.feature.send.view.data

import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMScenarioReference
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.sharedpreferences.model.Account

import io.reactivex.Completable
import io.reactivex.Observable

interface StarredDataSource {
    /**
     * The account is passed in explicitly and may be null; then the current account is used.
     */
    fun getAllStarred(account: Account?): Observable<XMUserPreferences>

    fun getStarredScenarios(): Observable<List<XMScenarioReference>>

    fun getStarredForms(): Observable<List<XMForm>>

    fun removeStarredForm(formId: String): Completable

    fun removeStarredScenario(scenarioId: String): Completable

    fun addStarredForm(formId: String): Completable

    fun addStarredScenario(scenarioId: String): Completable

    /**
     * Replaces all starred forms and scenarios of the account with the given ids.
     */
    fun replaceStarred(account: Account?, forms: List<String>, scenarios: List<String>): Completable

}
