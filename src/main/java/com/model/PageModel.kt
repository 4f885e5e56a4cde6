/*
 * Holds one page's data as a mutable data class: text and image fields, a list of subpage string
 * maps plus twenty separately named subpage maps, identifiers, URLs and a click count. Equality,
 * hashCode, toString and copy cover every constructor property, and every property has a default.
 */
package com.model

/**
 * String fields start as empty strings but accept null, subpages gets a new empty ArrayList per
 * instance, the numbered subpage maps start null, and subclickNum starts at -1 rather than zero.
 */
data class PageModel(
        var desc: String? = "",
        var img: String? = "",
        var subImg: String? = "",
        var title: String? = "",

        var subpages: ArrayList<Map<String, String>>? = arrayListOf(),
        var subpage1: Map<String, String>? = null,
        var subpage2: Map<String, String>? = null,
        var subpage3: Map<String, String>? = null,
        var subpage4: Map<String, String>? = null,
        var subpage5: Map<String, String>? = null,
        var subpage6: Map<String, String>? = null,
        var subpage7: Map<String, String>? = null,
        var subpage8: Map<String, String>? = null,
        var subpage9: Map<String, String>? = null,
        var subpage10: Map<String, String>? = null,
        var subpage11: Map<String, String>? = null,
        var subpage12: Map<String, String>? = null,
        var subpage13: Map<String, String>? = null,
        var subpage14: Map<String, String>? = null,
        var subpage15: Map<String, String>? = null,
        var subpage16: Map<String, String>? = null,
        var subpage17: Map<String, String>? = null,
        var subpage18: Map<String, String>? = null,
        var subpage19: Map<String, String>? = null,
        var subpage20: Map<String, String>? = null,

        var timeStamp: String? = "",
        var no: String? = "",
        var id: String? = "",
        var type: String? = "", // 类型
        var search_pageurl: String? = "",
        var pageurl: String? = "",

        // 点击个数
        var subclickNum : Int = -1

)
