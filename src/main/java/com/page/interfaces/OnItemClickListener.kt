package com.page.interfaces

import com.page.model.YoutubeDataModel

interface OnItemClickListener {
    fun onItemClick(model: YoutubeDataModel?)
}
