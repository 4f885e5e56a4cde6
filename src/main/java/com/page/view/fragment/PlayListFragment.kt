/*
 * Fetches the items of one YouTube playlist from the Data API and lists them as videos, and a tap
 * on a video opens DetailsActivity. onCreateView binds the empty list first, builds the
 * playlistItems URL from PageMananer.play_list_code and starts an asynchronous OkHttp GET. The
 * response body is read on OkHttp's callback thread, while parsing and rebinding happen on the
 * main thread, replacing mListData and creating a fresh adapter. Network and JSON failures are
 * only logged, so the list keeps whatever it showed before.
 */
package com.page.view.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralroria.intgviewer.R
import com.page.PageMananer
import com.page.adapter.VideoPostAdapter
import com.page.interfaces.OnItemClickListener
import com.page.model.YoutubeDataModel
import com.page.view.activity.DetailsActivity

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class PlayListFragment : Fragment() {

    private val TAG = "PlayListFragment"

    private var mList_videos: RecyclerView? = null
    internal var mListData = ArrayList<YoutubeDataModel>()
    private var adapter: VideoPostAdapter? = null
    var client = OkHttpClient()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.fragment_youtube_play_list, container, false)
        mList_videos = rootView.findViewById<RecyclerView>(R.id.mList_videos)
        // The list is bound while still empty, so the RecyclerView has an adapter before any data
        // arrives.
        initList(mListData)

        Log.e(TAG, "PageMananer.play_list_code : " + PageMananer.play_list_code)
        // With maxResults=50 only the first page is requested, which holds at most 50 items.
        PLAYLIST_ITEMS_URL = "$YOUTUBE_API/playlistItems?part=snippet&playlistId=" + PageMananer.play_list_code + "&maxResults=50&key=$GOOGLE_YOUTUBE_API_KEY"

        requestGet(PLAYLIST_ITEMS_URL)

        return rootView
    }

    fun requestGet(url: String) {
        // A URL that HttpUrl.parse cannot read makes this !! throw.
        val urlBuilder = HttpUrl.parse(url)!!.newBuilder()
        val request = Request.Builder()
            .url(urlBuilder.build())
            .build()


        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread rather
        // than the main thread.
        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Log.e("newCall error", "Connect Server Error is $e")

            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is read whole whatever the status code; an error reply that has no
                // "items" array is parsed into an empty list.
                val responseData = response.body()!!.string()
                getJsonData(responseData)
            }
        })
    }

    private fun getJsonData(response: String) {
        Thread {
            // The RecyclerView is only touched on the main thread.
            // A fragment that has left its activity drops the answer.
            getActivity()?.runOnUiThread {
                if (response != null) {
                    try {
                        val jsonobject = JSONObject(response)
                        Log.e("response", jsonobject.toString())
                        mListData = parseVideoListFromResponse(jsonobject)
                        initList(mListData)
                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }

                }
            }
        }.start()


    }

    /**
     * The parameter shadows the field. Each call sets a new layout manager and adapter and adds
     * one more scroll listener, so after a successful load two listeners are attached.
     */
    internal fun initList(mListData: ArrayList<YoutubeDataModel>) {

        mList_videos!!.layoutManager = LinearLayoutManager(getActivity())
        adapter = VideoPostAdapter(getActivity(), mListData, object : OnItemClickListener {
            override fun onItemClick(model: YoutubeDataModel?) {
                val intent = Intent(getActivity(), DetailsActivity::class.java)
                // The extra key is the class's toString(), for example "class
                // com.page.model.YoutubeDataModel", and DetailsActivity has to read the model with
                // that same key.
                intent.putExtra(YoutubeDataModel::class.java.toString(), model)
                startActivity(intent)
            }
        })

        mList_videos!!.adapter = adapter

        mList_videos!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })

    }


    /**
     * Items whose kind is not "youtube#playlistItem" are skipped, and a missing resourceId leaves
     * videoId empty. A missing title, description or publishedAt throws a JSONException, which is
     * caught outside the loop and ends parsing early. For example, if the third of five items
     * lacks a title, the list returned holds two videos.
     */
    fun parseVideoListFromResponse(jobject: JSONObject): ArrayList<YoutubeDataModel> {

        val tmpList = ArrayList<YoutubeDataModel>()
        var videoId: String


        if (jobject.has("items")) {
            try {
                val items = jobject.getJSONArray("items")
                for (j in 0 until items.length()) {
                    val item = items.getJSONObject(j)
                    if (item.has("kind") && item.getString("kind") == "youtube#playlistItem") {
                        val videoListModel = YoutubeDataModel()
                        val snippet = item.getJSONObject("snippet")
                        videoId = ""

                        if (snippet.has("resourceId")) {
                            videoId = snippet.getJSONObject("resourceId").getString("videoId")
                        }

                        val title = snippet.getString("title")
                        val description = snippet.getString("description")
                        val publishedAt = snippet.getString("publishedAt")

                        // An item without a thumbnail (a deleted or private video) keeps an empty one.
                        val thumbnails = snippet.optJSONObject("thumbnails")
                        val high = thumbnails?.optJSONObject("high")
                        // optString gives "" when "url" is absent, so every model gets a non-null
                        // thumbnail.
                        val thumbnail = high?.optString("url") ?: ""

                        videoListModel.title = title
                        videoListModel.description = description
                        videoListModel.publishedAt = publishedAt
                        videoListModel.thumbnail = thumbnail
                        videoListModel.video_id = videoId
                        tmpList.add(videoListModel)
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return tmpList
    }

    companion object {

        val GOOGLE_YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY"

        /** The YouTube Data API's base URL; the system property youtube.api points it elsewhere. */
        val YOUTUBE_API: String
            get() = System.getProperty("youtube.api") ?: "https://www.googleapis.com/youtube/v3"

        /**
         * This captures play_list_code once, when the companion object is first initialized.
         * onCreateView rebuilds PLAYLIST_ITEMS_URL from the current code before using it.
         */
        private val PLAYLIST_ID = PageMananer.play_list_code

        /**
         * YOUTUBE_API is evaluated here at initialization, so a later change to the youtube.api
         * property only takes effect through the rebuild in onCreateView.
         */
        private var PLAYLIST_ITEMS_URL =
           "$YOUTUBE_API/playlistItems?part=snippet&playlistId=" + PLAYLIST_ID + "&maxResults=50&key=$GOOGLE_YOUTUBE_API_KEY"

    }

}
