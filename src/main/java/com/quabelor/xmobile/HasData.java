package com.quabelor.xmobile;

/**
 * Indicates that a class has data that can be used when rendering the UI
 */
public interface HasData {
    /**
     *
     * @return If this object has data, yet.
     */
    boolean hasData();
}
