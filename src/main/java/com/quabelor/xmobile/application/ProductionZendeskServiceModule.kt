/*
 * Declares an empty module type with no members in this package.
 */
package com.quabelor.xmobile.application

class ProductionZendeskServiceModule
