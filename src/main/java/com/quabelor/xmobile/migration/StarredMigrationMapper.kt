/*
 * Merges the starred form and scenario ids from the server's user preferences with the locally
 * starred ones, and passes both lists to the data source to replace the account's stars, returning
 * that call's result.
 */
package com.quabelor.xmobile.migration

import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.model.StarredForm
import com.quabelor.xmobile.model.scenario.StarredScenario
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.sharedpreferences.model.Account

import io.reactivex.functions.Function

class StarredMigrationMapper(
        private val starredForms: List<StarredForm>?,
        private val starredScenarios: List<StarredScenario>?,
        private val dataSource: StarredDataSource,
        private val account: Account) : Function<XMUserPreferences, Any>
{
  override fun apply(userPreferences: XMUserPreferences): Any
  {
    val forms = userPreferences.savedForms?.mapNotNull { it.id } ?: emptyList()
    val scenarios = userPreferences.savedScenarios?.map { it.id } ?: emptyList()

    // Merge the ids saved in the user preferences with the locally starred ones
    val allForms = forms.union(starredForms?.mapNotNull { it.id } ?: emptyList()).toList()
    // union drops duplicates and keeps server ids first: server [a, b] with local [b, c] gives [a,
    // b, c].
    val allScenarios = scenarios.union(starredScenarios?.mapNotNull { it.id } ?: emptyList()).toList()

    // Null scenario ids from the server list are removed only here.
    return dataSource.replaceStarred(account, allForms, allScenarios.filterNotNull())
  }
}
