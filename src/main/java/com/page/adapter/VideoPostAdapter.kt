/*
 * Shows a list of YoutubeDataModel videos in a RecyclerView and forwards taps on a row to the
 * supplied OnItemClickListener. onCreateViewHolder inflates youtube_post_layout into holders that
 * look up the row's views once. onBindViewHolder then fills those views with the title,
 * description, date and thumbnail for each position.
 */
package com.page.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralroria.bcom.setGlide
import com.ralroria.intgviewer.R
import com.page.interfaces.OnItemClickListener
import com.page.model.YoutubeDataModel

class VideoPostAdapter(context: Context?, private val dataSet: ArrayList<YoutubeDataModel>,
                       private val listener: OnItemClickListener
) : RecyclerView.Adapter<VideoPostAdapter.YoutubePostHolder>() {

    /**
     * Stored as nullable but dereferenced with !! when binding, so a null context passed to the
     * constructor fails at the first bind.
     */
    private var mContext: Context? = null

    init {
        mContext = context
    }

    class YoutubePostHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var textViewTitle: TextView = itemView.findViewById<TextView>(R.id.textViewTitle)
        var textViewDes: TextView = itemView.findViewById<TextView>(R.id.textViewDes)
        var textViewDate: TextView = itemView.findViewById<TextView>(R.id.textViewDate)
        var imageThumb: ImageView = itemView.findViewById<ImageView>(R.id.ImageThumb)

        fun bind(item: YoutubeDataModel?, listener: OnItemClickListener) {
            // Replaces the row's click listener on each bind, so a recycled row reports the item
            // it now shows.
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YoutubePostHolder {

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.youtube_post_layout, parent, false)
        return YoutubePostHolder(v)
    }

    override fun onBindViewHolder(holder: YoutubePostHolder, position: Int) {

        val textViewTitle = holder.textViewTitle
        val textViewDes = holder.textViewDes
        val textViewDate = holder.textViewDate
        val imageThumb = holder.imageThumb

        val videoModel: YoutubeDataModel = dataSet.get(position)
        textViewTitle.setText(videoModel.title)
        textViewDes.setText(videoModel.description)
        textViewDate.setText(videoModel.publishedAt)

        holder.bind(dataSet[position], listener)
        setGlide(mContext!!, imageThumb, videoModel.thumbnail)
    }

    override fun getItemCount(): Int {
        // Reads the live list size, so changes to dataSet appear only after the adapter is
        // notified.
        return dataSet.size
    }
}
