package com.quabelor.xmobile.application;

/**
 * Declares no members.
 */
public interface XMApplicationComponent {
}
