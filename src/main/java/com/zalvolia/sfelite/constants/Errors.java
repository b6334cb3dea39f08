/*
 * Error codes with no fields or methods; each failure is identified only by its constant.
 */
package com.zalvolia.sfelite.constants;

public enum Errors {

    MAX_VISIT_CYCLE,
    MAX_VISIT_WEEK,
    MAX_VISIT_WEEK_GT_MAX_VISIT_CYCLE,
    EXISTING_CALL,
    PASSED_DATE,
    RESCHEDULE_FOR_TODAY_NOT_ALLOWED,
    RESCHEDULE_FORWARD,
    RESCHEDULE_BACKWARD,
    PLAN_REFERENCE_NULL,
    CYCLE_DAY_NULL,
    CONSECUTIVE_CALLS,
    RESCHEDULE_WEEK_LIMIT
}
