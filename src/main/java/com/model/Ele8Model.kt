/*
 * Holds a number, a type and three ordered sub-values, all nullable with non-null defaults.
 */
package com.model

data class Ele8Model(
    var no: Int? = -1,
    var type: String? = "",           // 类型
    //第一位
    var sub1: String? = "",
    //第二位
    var sub2: String? = "",
    //第三位
    var sub3: String? = ""
)
