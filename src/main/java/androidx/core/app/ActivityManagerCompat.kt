/*
 * Collects stateless helpers in one object: nested-scroll and fling forwarding to a view parent,
 * parent-activity lookup from the manifest, Bundle paging comparison, object identity text, null
 * and range checks, and permission plus app-op checks. The nested-scroll helpers catch
 * AbstractMethodError, so a parent whose class lacks the method logs and falls back instead of
 * crashing. Both parent-intent helpers resolve names through getParentActivityName, once for the
 * child and once for the parent. checkCallingPermission and checkSelfOpPermission only choose pid,
 * uid and package name, and checkOpPermission holds the decision order.
 */
package androidx.core.app

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.core.view.NestedScrollingParent2
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope

object ActivityManagerCompat {
    /**
     * Returns whatever the parent reports, or false when its class does not implement the method,
     * which the caller reads as a fling not consumed.
     */
    fun onNestedFlingCompat(
        parent: ViewParent,
        child: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean =
        try {
            parent.onNestedFling(child, velocityX, velocityY, consumed)
        } catch (e: AbstractMethodError) {
            Log.e(
                "ViewParentCompat",
                "ViewParent $parent does not implement interface method onNestedFling",
                e
            )
            false
        }

    fun onNestedPreFlingCompat(parent: ViewParent, child: View, velocityX: Float, velocityY: Float): Boolean =
        try {
            parent.onNestedPreFling(child, velocityX, velocityY)
        } catch (e: AbstractMethodError) {
            Log.e(
                "ViewParentCompat",
                "ViewParent $parent does not implement interface method onNestedPreFling",
                e
            )
            false
        }

    /**
     * Parents implementing NestedScrollingParent2 receive the scroll type. Other parents only see
     * type 0 through the older four-argument call, and any other type is dropped with consumed
     * left as passed in.
     */
    fun onNestedPreScrollCompat(
        parent: ViewParent,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        if (parent is NestedScrollingParent2) {
            parent.onNestedPreScroll(target, dx, dy, consumed, type)
        } else if (type == 0) {
            try {
                parent.onNestedPreScroll(target, dx, dy, consumed)
            } catch (e: AbstractMethodError) {
                Log.e(
                    "ViewParentCompat",
                    "ViewParent $parent does not implement interface method onNestedPreScroll",
                    e
                )
            }
        }
    }

    @Deprecated("")
    fun actionMaskedCompat(event: MotionEvent): Int = event.actionMasked

    /**
     * Declared as a member extension, so it can only be reached where ActivityManagerCompat is in
     * scope, for example inside with(ActivityManagerCompat).
     */
    val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
        get() = this.lifecycle.coroutineScope

    /**
     * The platform's parentActivityIntent is used first, and the manifest is only read when it is
     * null. A failed lookup for the activity itself is rethrown as IllegalArgumentException, while
     * a failed lookup for the named parent is logged and gives null.
     */
    fun findParentActivityIntent(activity: Activity): Intent? =
        activity.parentActivityIntent ?: run {
            val parentActivity = try {
                getParentActivityName(activity, activity.componentName)
            } catch (e: PackageManager.NameNotFoundException) {
                throw IllegalArgumentException(e)
            } ?: return null
            val component = ComponentName(activity, parentActivity)
            try {
                // A parent that has no parent of its own is the top of the chain, so it gets a
                // main-launcher intent; any other parent gets a plain intent aimed at the
                // component.
                if (getParentActivityName(activity, component) == null) {
                    Intent.makeMainActivity(component)
                } else {
                    Intent().setComponent(component)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '$parentActivity' in manifest")
                null
            }
        }

    /**
     * Resolves the same way from a component name and builds the parent in that component's
     * package. A NameNotFoundException from either lookup reaches the caller.
     */
    fun findParentActivityIntentFor(context: Context, componentName: ComponentName): Intent? {
        val parentActivity = getParentActivityName(context, componentName) ?: return null
        val component = ComponentName(componentName.packageName, parentActivity)
        return if (getParentActivityName(context, component) == null) {
            Intent.makeMainActivity(component)
        } else {
            Intent().setComponent(component)
        }
    }

    /**
     * The flag value depends on whether the SDK level is at least 29. getActivityInfo throws
     * NameNotFoundException for an unknown component.
     */
    fun getParentActivityName(context: Context, componentName: ComponentName): String? {
        val activityInfo = context.packageManager.getActivityInfo(
            componentName,
            if (Build.VERSION.SDK_INT >= 29) {
                269222528
            } else {
                787072
            }
        )
        // The parentActivityName attribute wins, and meta-data is only a fallback. A value
        // starting with '.' is relative, so in package a.b the value .Home becomes a.b.Home.
        return activityInfo.parentActivityName
            ?: run {
                val metaData =
                    activityInfo.metaData ?: return null
                val parentActivity =
                    metaData.getString("android.support.PARENT_ACTIVITY") ?: return null
                when (parentActivity[0]) {
                    '.' -> context.packageName + parentActivity
                    else -> parentActivity
                }
            }
    }

    /**
     * The minimum is checked first, so clampInt(5, 10, 0) returns 10, and clampInt(15, 0, 10) also
     * returns 10.
     */
    fun clampInt(value: Int, minValue: Int, maxValue: Int): Int =
        when {
            value < minValue -> minValue
            value > maxValue -> maxValue
            else -> value
        }

    /**
     * A missing page or page size reads as -1, so a null Bundle equals one that lacks both keys.
     * Two nulls are caught by the identity check before any dereference.
     */
    fun pagesEqual(bundle1: Bundle?, bundle2: Bundle?): Boolean =
        when {
            bundle1 === bundle2 -> true
            bundle1 == null -> bundle2!!.getInt("android.media.browse.extra.PAGE", -1) == -1 &&
                    bundle2.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1
            bundle2 == null -> bundle1.getInt("android.media.browse.extra.PAGE", -1) == -1 &&
                    bundle1.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1
            else -> bundle1.getInt("android.media.browse.extra.PAGE", -1) ==
                    bundle2.getInt("android.media.browse.extra.PAGE", -1) &&
                    bundle1.getInt("android.media.browse.extra.PAGE_SIZE", -1) ==
                    bundle2.getInt("android.media.browse.extra.PAGE_SIZE", -1)
        }

    /**
     * For classes with an empty simple name, such as anonymous ones, the part of the binary name
     * after the last dot is used instead: a.b.Outer$1 becomes Outer$1, giving text like
     * Outer$1{1b6d3586}.
     */
    fun appendObjectIdentity(obj: Any?, sb: StringBuilder) {
        when (obj) {
            null -> sb.append("null")
            else -> sb.append(
                obj.javaClass.simpleName
                    .takeIf { it.isNotEmpty() }
                    ?: obj.javaClass.name.run {
                        lastIndexOf('.')
                            .let { if (it > 0) substring(it + 1) else this }
                    },
            )
                .append('{')
                .append(Integer.toHexString(System.identityHashCode(obj)))
        }
    }

    /**
     * Returns n unchanged when it is zero or more; a negative n throws IllegalArgumentException
     * with no message.
     */
    fun requireNonNegative(n: Int) =
        n.takeIf { it >= 0 } ?: throw IllegalArgumentException()

    fun <T> requireNonNullValue(obj: T?): T =
        obj ?: throw NullPointerException()

    /**
     * The message is errorMessage.toString(), so a null errorMessage gives the message "null".
     */
    fun <T> requireNonNullWithMessage(obj: T?, errorMessage: Any?): T =
        obj ?: throw java.lang.NullPointerException(errorMessage.toString())

    /**
     * The package name is only known when the binder caller is this same process; otherwise null
     * makes checkOpPermission derive it from the uid.
     */
    fun checkCallingPermission(context: Context, permission: String) =
        checkOpPermission(
            context = context,
            permission = permission,
            pid = Binder.getCallingPid(),
            uid = Binder.getCallingUid(),
            packageName = if (Binder.getCallingPid() == Process.myPid()) context.packageName else null,
        )

    /**
     * The steps run in order. A denied runtime permission returns PERMISSION_DENIED at once, and a
     * permission with no app op is granted. Otherwise the package comes from the argument or the
     * uid's first package, and a uid with no packages is denied.
     */
    fun checkOpPermission(
        context: Context,
        permission: String,
        pid: Int,
        uid: Int,
        packageName: String?,
    ): Int {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) return PackageManager.PERMISSION_DENIED
        val op = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED
        val packageNameImp = packageName ?: run {
            val packages = context.packageManager.getPackagesForUid(uid)
            if (packages != null && packages.size > 0) packages[0]
            else return PackageManager.PERMISSION_DENIED
        }
        // noteProxyOpNoThrow records the op against the package without throwing. Any mode other
        // than MODE_ALLOWED maps to -2, not to PERMISSION_DENIED.
        return if (context.getSystemService(AppOpsManager::class.java)!!
                .noteProxyOpNoThrow(op, packageNameImp) != AppOpsManager.MODE_ALLOWED
        ) {
            // denied by the app op
            -2
        } else {
            PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Uses this process's own pid, uid and package name, so no uid-to-package lookup happens.
     */
    fun checkSelfOpPermission(context: Context, permission: String) =
        checkOpPermission(
            context = context,
            permission = permission,
            pid = Process.myPid(),
            uid = Process.myUid(),
            packageName = context.packageName,
        )
}
