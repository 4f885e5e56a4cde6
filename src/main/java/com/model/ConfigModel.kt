/*
 * Holds four string settings, all defaulting to empty, so construction needs no arguments.
 */
package com.model

data class ConfigModel(
    var app_ver: String = "",
    var app_upgrade_url: String = "",       // 下载地址
    var app_movie_url: String = "",         // 视频地址
    var app_login_img_url: String = "",     // 登录图片地址

)
