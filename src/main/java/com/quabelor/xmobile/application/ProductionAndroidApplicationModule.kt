/*
 * Declares an empty module type that the application and context factories receive.
 */
package com.quabelor.xmobile.application

class ProductionAndroidApplicationModule
