/*
 * Shows a list of PageModel entries as rows with a picture, a title and a text block, and reports
 * taps back through the constructor's lambda. The holder caches each row's views, and
 * onBindViewHolder fills them. Before calling the lambda, onBindViewHolder writes the row position
 * into the model's no field and the gesture name into its type field, so the receiver reads both
 * from the model. What the text block shows depends on PageMananer.getIsSystemUser().
 */
package com.page.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralroria.bcom.setCenterCropGlide
import com.ralroria.intgviewer.R
import com.google.android.gms.tasks.OnCompleteListener
import com.model.PageModel
import com.page.PageMananer

/**
 * The lambda receives the same model object that sits in the list, with its fields changed in
 * place.
 */
class AppListRecyclerviewAdapter(_items : ArrayList<PageModel>?,  onCompleteListener : (model : PageModel) -> Unit) : RecyclerView.Adapter<AppListRecyclerviewAdapter.RecyclerViewHoler>(){
    private lateinit var mOnCom : OnCompleteListener<PageModel>
    val onCompleteListener = onCompleteListener
    val items = _items
    /**
     * Looks up the image and the two text views once per inflated row, so binding does not search
     * the view tree again.
     */
    class RecyclerViewHoler(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val tvTitle: TextView
        val tvContent: TextView
        init{
            imageView = itemView.findViewById<ImageView>(R.id.imageView)
            tvTitle = itemView.findViewById<TextView>(R.id.fragment_title)
            tvContent = itemView.findViewById<TextView>(R.id.fragment_content)
        }
    }

    fun setItem(items: ArrayList<PageModel>){

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListRecyclerviewAdapter.RecyclerViewHoler {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_applist_item, parent, false);
        return RecyclerViewHoler(view)
    }

    override fun getItemCount(): Int {
        // items!! throws if the list was given as null, so a non-null list is expected before the
        // first layout pass.
        return items!!.size;
    }

    override fun onBindViewHolder(holder: AppListRecyclerviewAdapter.RecyclerViewHoler, position: Int) {
        var model = items!!.get(position)
        // Stores the position as text, so the third row gets no = "2". It is rewritten on every
        // bind.
        model.no = "" + position

        // Listeners set here replace those left on a recycled holder, and each lambda captures
        // this row's model.
        holder.itemView.setOnClickListener{
            model.type = "click"
            onCompleteListener.invoke(model)

        }

        holder.itemView.setOnLongClickListener{
            model.type = "long_click"
            onCompleteListener.invoke(model)
            // Returning true consumes the long press, so no click follows it.
            true
        }
        holder.tvTitle.text = model.title
        // A null, empty or whitespace-only img uses the bundled default drawable instead.
        if(model.img.isNullOrBlank()){
            setCenterCropGlide(holder.tvContent.context, holder.imageView, R.drawable.defaultimg)
        }else{
            setCenterCropGlide(holder.tvContent.context, holder.imageView, model.img!!)
        }
        // System users see the raw id, desc and img values, and others see only desc followed by a
        // newline.
        if(PageMananer.getIsSystemUser()){
            holder.tvContent.text = ("id : " + model.id
                    + "\ndesc : " + model.desc
                    + "\nimg : " + model.img
                    )
        }else{
            holder.tvContent.text = model.desc + "\n"
        }

    }



}
