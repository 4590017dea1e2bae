/*
 * Declares an empty class with no members, so it holds no state and has no behaviour.
 */
package com.quabelor.xmobile.application.viewmodel

class ProductionViewModelModule
