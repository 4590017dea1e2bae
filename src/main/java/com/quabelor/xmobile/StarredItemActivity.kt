/*
 * Contract for an activity that builds, checks and toggles stars on items, each item named by a
 * target id and a star type, either of which may be null.
 */
package com.quabelor.xmobile

import android.view.MenuItem
import android.view.View

interface StarredItemActivity {

    fun createStarView(id: String?, type: String?): View

    fun isStarred(targetId: String?, starType: String?): Boolean

    fun addStar(targetId: String?, starType: String?)

    fun removeStar(targetId: String?, starType: String?)

    fun handleMenuItem(item: MenuItem, targetId: String?, starType: String?)
}
