package com.page.interfaces

import android.view.View
import com.page.model.CardTimeLineModel

interface OnPhotoClickListener {
    fun onItemClick(view: View, model: CardTimeLineModel?, pos: Int)
}
