/*
 * Holds one app-wide Int, readable anywhere but settable only inside this object.
 */
package com.data

object CommonData {
    var MAIN_SUB_PAGE_CLICKED: Int = 9999   // 子目录点击
        private set
}
