/*
 * Declares an open, empty class that subclasses can extend. It has no state or behaviour of its
 * own.
 */
package com.quabelor.xmobile.utils

open class TimeService
