/*
 * Declares an empty module type that the platform service factories receive.
 */
package com.quabelor.xmobile.application

class ProductionAndroidPlatformModule
