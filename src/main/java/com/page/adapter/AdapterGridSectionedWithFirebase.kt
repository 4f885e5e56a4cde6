/*
 * Shows a list of CardTimeLineModel posts as image cells in a RecyclerView, loading each post's
 * content_img through setGlide. The caller hands over the list at construction and may register an
 * OnPhotoClickListener at any time. Clicks read the listener only when they fire, so a listener
 * set after rows are bound still receives them. getItemViewType returns VIEW_ITEM for every
 * position, so onCreateViewHolder inflates the grid image layout and onBindViewHolder fills it.
 */
package com.page.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.page.model.CardTimeLineModel
import com.ralroria.bcom.setGlide
import com.ralroria.intgviewer.R
import com.page.interfaces.OnPhotoClickListener

import java.util.ArrayList

class AdapterGridSectionedWithFirebase(
        context: Context,
        items: List<CardTimeLineModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var VIEW_SECTION: Int = 0
    private val VIEW_ITEM = 1

    /**
     * Holds the caller's list reference itself, so changes the caller makes to that list appear
     * only once the adapter is notified.
     */
    private var mitems: List<CardTimeLineModel> = ArrayList()
    private val ctx: Context
    private var mOnItemClickListener: OnPhotoClickListener? = null

    init {
        mitems = items
        ctx = context

    }

    fun setOnItemClickListener(mItemClickListener: OnPhotoClickListener) {
        this.mOnItemClickListener = mItemClickListener
    }

    inner class OriginalViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var image: ImageView
        var lyt_parent: View

        init {
            image = v.findViewById<ImageView>(com.ralroria.bcom.R.id.image)
            lyt_parent = v.findViewById(R.id.lyt_parent)
        }
    }

    class SectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var title_section: TextView

        init {
            title_section = v.findViewById<TextView>(R.id.title_section)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder

        // Picks the layout from the view type: VIEW_ITEM gets the grid image cell, and any other
        // value gets the section header.
        if (viewType == VIEW_ITEM) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_grid_image_sectioned, parent, false)
            vh = OriginalViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false)
            vh = SectionViewHolder(v)
        }
        return vh
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mitems[position]
        if (holder is OriginalViewHolder) {
            // A post whose content_img is null throws here.
            setGlide(ctx, holder.image, item.content_img!!)
            // The click handler captures the item and position from this bind. A recycled row gets
            // a new handler on its next bind.
            holder.lyt_parent.setOnClickListener { v ->
                if (mOnItemClickListener != null) {
                    // Hands the listener the image view as well as the post and its adapter
                    // position.
                    mOnItemClickListener!!.onItemClick(holder.image, item, position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mitems.size
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_ITEM
    }

}
