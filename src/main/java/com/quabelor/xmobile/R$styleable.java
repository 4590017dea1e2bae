/*
 * Holds three static arrays of attribute identifiers, with two, ten and one entries.
 */
package com.quabelor.xmobile;

public final class R$styleable {
    public static final int[] attrIdsPair = { 16843028, 16843029 };
    public static final int[] attrIdsPrimary = { 2130968702, 2130968703, 2130969024, 2130969025, 2130969434,
        2130969464, 2130969465, 2130969487, 2130969495, 2130969496 };
    public static final int[] attrIdsSingle = { 2130969203 };
}
