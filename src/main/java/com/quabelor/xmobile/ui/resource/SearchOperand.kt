package com.quabelor.xmobile.ui.resource

/**
 * Values sent as the operand parameter of form and scenario searches.
 */
enum class SearchOperand {
    AND, OR
}
