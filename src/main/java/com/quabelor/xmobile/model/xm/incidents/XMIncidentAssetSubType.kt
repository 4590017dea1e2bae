/*
 * Lists the kinds of incident asset that XMIncidentAsset.subType can hold.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

enum class XMIncidentAssetSubType {
    JIRA_CLOUD,
    MICROSOFT_TEAMS,
    JIRA_SERVER,
    SERVICE_NOW,
    STACKDRIVER,
    SALESFORCE,
    ATLASSIAN_STATUSPAGE,
    ZENDESK,
    REMEDY_ITSM,
    SLACK,

    /**
     * Jackson maps unrecognised names here only when READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE
     * is enabled.
     */
    @JsonEnumDefaultValue
    CUSTOM,
    XM_BRIDGE
}
