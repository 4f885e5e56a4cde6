package com.page.model

import android.os.Parcel
import android.os.Parcelable

data class YoutubeDataModel(
    var title: String? = "",
    var description: String? = "",
    var publishedAt: String? = "",
    var thumbnail: String? = "",
    var video_id: String? = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        for (value in listOf(title, description, publishedAt, thumbnail, video_id)) dest.writeString(value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<YoutubeDataModel> {
            override fun createFromParcel(source: Parcel) = YoutubeDataModel(
                source.readString(), source.readString(), source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<YoutubeDataModel>(size)
        }
    }
}
