/*
 * Declares an empty module type taken by the service provider factories.
 */
package com.quabelor.xmobile.application

class XServicesModule
