package com.page.model

/**
 * One post, photo or posted link. Every property has a default, so the class can be built from a
 * stored document. The component order is read by destructuring: components 3 to 8 are userUid,
 * title, desc, content_img, userName and userImage.
 */
data class CardTimeLineModel(
    var uid: String? = "",
    var timeStamp: String? = "",
    var userUid: String? = "",
    var title: String? = "",
    var desc: String? = "",
    var content_img: String? = "",
    var userName: String? = "",
    var userImage: String? = "",
    var likes: String? = "",
    var comments: String? = "",
    var storageUid: String? = "",
    var type: String? = "",
    var stars: Map<String, Boolean> = HashMap(),
    var starCount: Int = 0,
    var clickType: String? = ""
)
