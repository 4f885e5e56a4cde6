package com.page.model

data class YoutubeCommentModel(
    var title: String? = "",
    var comment: String? = "",
    var thumbnail: String? = ""
)
