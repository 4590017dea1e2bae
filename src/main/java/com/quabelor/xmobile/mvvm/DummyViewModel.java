/*
 * A concrete ViewModel subclass that adds no members of its own.
 */
package com.quabelor.xmobile.mvvm;

public class DummyViewModel extends ViewModel {
}
