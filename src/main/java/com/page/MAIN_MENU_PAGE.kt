/*
 * Names pages; PageMananer logs four of them as load labels.
 */
package com.page

enum class MAIN_MENU_PAGE {
    MAIN,
    ABOUT,
    INFO,
    YOUTUBE,
    YOUTUBE_LIVE,
    PHOTO,
    WEBVIEW,
    LOGIN,
    TIME_LINE,
    TIME_COMMON_LINE,
    CONFIG,
    ADMIN,
    MAIN_WEB_VEW,
    SEARCH
}
