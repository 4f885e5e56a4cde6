/*
 * Lists YoutubeCommentModel entries, each row showing the title as the name, the comment text and
 * a profile picture. Row count and contents are read straight from dataSet, which is held by
 * reference. The Context given to the constructor is the one used for image loads, not the context
 * of the row's own view.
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
import com.page.model.YoutubeCommentModel

class CommentAdapter(
    context: Context, private val dataSet: ArrayList<YoutubeCommentModel>
) : RecyclerView.Adapter<CommentAdapter.YoutubeCommentHolder>() {
    /**
     * Kept from the constructor and unwrapped with !! at each image load.
     */
    private var mContext : Context?

    init {
        mContext = context
    }
    /**
     * Finds the name, picture and comment views once per inflated row, and binding reuses them.
     */
    class YoutubeCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewName : TextView
        var imageViewIcon : ImageView
        var feedback : TextView

        init {
            textViewName = itemView.findViewById(R.id.textViewName);
            imageViewIcon = itemView.findViewById(R.id.profile_image);
            feedback= itemView.findViewById(R.id.feedback);
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YoutubeCommentHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.youtube_comment_layout, parent, false)

        return YoutubeCommentHolder(view)
    }

    override fun onBindViewHolder(holder: YoutubeCommentHolder, position: Int) {
        var textViewName = holder.textViewName;
        var feedback = holder.feedback;
        var imageViewIcon = holder.imageViewIcon

        // Name and comment are assigned before the try block, so a failure while loading the
        // picture still leaves both texts shown.
        val model = dataSet.get(position);
        textViewName.text = model.title
        feedback.text = model.comment;
        // For example, a thumbnail of "photo.jpg" has no "http" prefix and takes the null branch.
        // Any exception is printed and the row stays as bound.
        try{
            // Only remote thumbnails are loaded
            if(model.thumbnail != null && model.thumbnail!!.startsWith("http")){
                setGlide(mContext!!, imageViewIcon, model.thumbnail)
            } else {
                // A recycled row drops the previous comment's picture
                setGlide(mContext!!, imageViewIcon, null as String?)
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size;
    }
}
