package com.quabelor.xmobile.feature.send.view.data

import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMScenarioReference
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.sharedpreferences.model.Account

import io.reactivex.Completable
import io.reactivex.Observable

interface StarredDataSource {
    /**
     * The account is passed in explicitly and may be null. The emitted preferences value is also
     * nullable.
     */
    fun getUserPreferences(currentAccount: Account?): Observable<XMUserPreferences?>

    fun getStarredScenarios(): Observable<List<XMScenarioReference>>

    fun getStarredForms(): Observable<List<XMForm>>

    fun removeStarredForm(formId: String): Completable

    fun removeStarredScenario(scenarioId: String): Completable

    fun removeStarredGroup(groupId: String): Completable

    fun addStarredScenario(scenarioId: String): Completable

    /**
     * Both lists hold nullable ids. Starred groups are saved separately from starred forms and
     * scenarios.
     */
    fun saveStarredItems(currentAccount: Account?, starredItems: MutableList<String?>, starredGroups: MutableList<String?>): Completable

}
