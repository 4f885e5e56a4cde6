/*
 * Progress states PageMananer reports: START before loading, COMPLETE after four.
 */
package com.page

enum class PAGE_MANAGER_STATUS {
    IDLE,
    START,
    COMPLETE
}
