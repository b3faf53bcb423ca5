package com.seldevia.web.form.control.databound.filter;

/**
 * Defines the enumerated operator types for data column filters.
 */
enum DataFilterOperation
{
    /** Operator type is "begins with" */
    BEGINS_WITH,

    /** Operator type is "contains" */
    CONTAINS

    ;
}
