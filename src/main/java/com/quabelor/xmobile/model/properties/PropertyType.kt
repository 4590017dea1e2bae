package com.quabelor.xmobile.model.properties

/**
 * Property kinds; every name except UNKNOWN matches a JSON subtype in Property.
 */
enum class PropertyType {
    BOOLEAN,
    HIERARCHY,
    LIST_TEXT_MULTI_SELECT,
    LIST_TEXT_SINGLE_SELECT,
    NUMBER,
    PASSWORD,
    TEXT,
    UNKNOWN
}
