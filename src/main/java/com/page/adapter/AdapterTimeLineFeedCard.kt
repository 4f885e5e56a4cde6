/*
 * Binds timeline post cards, each with the owner's name and round photo, title, description, an
 * optional content image, a like count and the signed-in user's star state. A single
 * View.OnClickListener passed in handles every click. Each holder attaches it once to the star
 * button, star ripple, content image and delete icon. On each bind, the row position, or the image
 * URL, is written into view tags so that shared listener can tell which post was hit. Binding
 * needs a signed-in Firebase user, because the delete and star logic read its uid.
 */
package com.page.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.balysv.materialripple.MaterialRippleLayout
import com.ralroria.bcom.setCircleGlide
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.orhanobut.logger.log
import com.page.model.CardTimeLineModel

import java.util.ArrayList
import java.util.LinkedHashMap

class AdapterTimeLineFeedCard(context: Context, items: ArrayList<CardTimeLineModel>, onClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mitems: ArrayList<CardTimeLineModel> = ArrayList()
    private val ctx: Context
    private val clickListener: View.OnClickListener

    init {
        mitems = items
        ctx = context
        clickListener = onClickListener
    }

    /**
     * Listeners are attached when the holder is created rather than on each bind. Per-row data
     * reaches the shared listener only through the tags set in onBindViewHolder.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var delete_iv: ImageView
        var sButton: Button
        var starRipple: MaterialRippleLayout
        var user_image: ImageView
        var content_image: ImageView
        var user_name: TextView
        var content_title: TextView
        var content_desc: TextView
        var likes_tv: TextView
        var likes_iv: ImageView
        var comments_tv: TextView
        var comments_iv: ImageView
        var ago: TextView
        var feed_card_likes_ll: LinearLayout

        init {
            delete_iv = v.findViewById(R.id.time_line_feed_card_delete_iv)
            sButton = v.findViewById(R.id.star_btn)
            starRipple = v.findViewById(R.id.star_ripple)
            user_image = v.findViewById(R.id.time_line_feed_card_user_iv)
            content_image = v.findViewById<ImageView>(R.id.time_line_feed_card_content_iv)
            user_name = v.findViewById(R.id.time_line_feed_card_user_tv)
            content_title = v.findViewById(R.id.time_line_feed_card_title_tv)
            content_desc = v.findViewById(R.id.time_line_feed_card_content_tv)
            likes_tv = v.findViewById(R.id.time_line_feed_card_likes_tv)
            likes_iv = v.findViewById(R.id.time_line_feed_card_likes_iv)
            comments_tv = v.findViewById(R.id.time_line_feed_card_comments_tv)
            comments_iv = v.findViewById(R.id.time_line_feed_card_comments_iv)
            ago = v.findViewById(R.id.time_line_feed_card_ago_tv)
            feed_card_likes_ll = v.findViewById(R.id.time_line_feed_card_likes_ll)

            sButton.setOnClickListener(clickListener)
            content_image.setOnClickListener(clickListener)
            starRipple.setOnClickListener(clickListener)
            delete_iv.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_time_line_feed_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val item = mitems[position]
            // Destructuring depends on the component order of CardTimeLineModel: the third
            // component is the post owner's uid.
            val (_, _, postOwnerUid, title, desc, content_img, userName, ownerProfile) = item

            holder.content_title.text = title
            // A post whose owner has no profile photo shows no picture.
            setCircleGlide(ctx, holder.user_image, ownerProfile)

            // A null image URL throws here. An empty URL hides the content image, and a recycled
            // row shows it again for a post with an image.
            if (content_img!!.length != 0) {
                holder.content_image.visibility = View.VISIBLE
                setCircleGlide(ctx, holder.content_image, content_img)
                // The content image's tag, keyed by its own id, carries the image URL rather than
                // the position.
                holder.content_image.setTag(R.id.time_line_feed_card_content_iv, content_img)
            } else
                holder.content_image.visibility = View.GONE



            holder.user_name.text = userName
            holder.content_title.text = title
            holder.content_desc.text = desc

            // Counts only entries whose value is true. For example, stars {a=true, b=false,
            // c=true} gives "2 likes".
            val likesMap = mitems[position].stars
            val validLikes: MutableMap<String, Boolean> = LinkedHashMap()
            for ((key, value) in likesMap) {
                if (value) {
                    validLikes[key] = value
                }
            }

            val likesNumber = validLikes.size

            holder.likes_tv.text = "$likesNumber likes"
            holder.likes_tv.visibility = View.VISIBLE
            holder.ago.text = "12h ago"

            // The delete icon stores the position as its plain tag, while the other views key it
            // by their own id, so the listener has to read each one the matching way.
            holder.delete_iv.tag = position
            holder.feed_card_likes_ll.setTag(R.id.time_line_feed_card_likes_ll, position)
            holder.likes_iv.setTag(R.id.time_line_feed_card_likes_iv, position)
            holder.starRipple.setTag(R.id.star_ripple, position)
            holder.sButton.setTag(R.id.star_btn, position)



            // Forces both the auth instance and its current user non-null, so this throws when no
            // one is signed in. The icon is hidden unless the viewer owns the post or has the
            // system level.
            if (postOwnerUid != AuthManager.firebaseAuth!!.currentUser!!.uid && AuthManager.USER_LEVEL.SYSTEM_LEVEL != AuthManager.level) {
                holder.delete_iv.visibility = View.GONE
            } else {
                holder.delete_iv.visibility = View.VISIBLE
            }


            // Keeps the signed-in user's entry only when it is true. For example, stars {me=false}
            // leaves userStars empty, and the button is not activated.
            val stars = mitems[position].stars
            val userStars: MutableMap<String, Boolean> = LinkedHashMap()
            for ((key, value) in stars) {
                if (key == AuthManager.firebaseUser!!.uid) {
                    if (value)
                        userStars[key] = value
                }
            }
            // Set on every bind so a recycled row does not keep the star state of the post it
            // showed before.
            holder.sButton.isActivated = userStars.size > 0
            log.e("view.sButton.isActivated : ${holder.sButton.isActivated}")
        }

    }

    /**
     * DrawableCompat.wrap may return a different object than the input, so callers must use the
     * returned drawable. SRC_IN paints the color only where the drawable has pixels.
     */
    fun getTintedDrawable(context: Context, inputDrawable: Drawable, color: Int): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(inputDrawable)
        DrawableCompat.setTint(wrappedDrawable, color)
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
        return wrappedDrawable
    }

    override fun getItemCount(): Int {
        return mitems.size
    }


}
