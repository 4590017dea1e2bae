/*
 * Empty interface; it declares no methods or constants.
 */
package com.quabelor.xmobile;

public interface XLogInterface {
}
