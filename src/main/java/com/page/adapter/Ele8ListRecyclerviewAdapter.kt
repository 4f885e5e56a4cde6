/*
 * Shows Ele8Model entries in the same row layout as the page list, hiding the picture and printing
 * the three sub fields as text. Clicks follow the same path as the page list: each bind stores the
 * position in the model's no field, and a tap sets type to the gesture name before passing the
 * model to the constructor's lambda.
 */
package com.page.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralroria.intgviewer.R
import com.google.android.gms.tasks.OnCompleteListener
import com.model.Ele8Model

/**
 * Any taps reach the lambda with the list's own model object, changed in place.
 */
class Ele8ListRecyclerviewAdapter(_items : List<Ele8Model>?,  onCompleteListener : (model : Ele8Model) -> Unit) : RecyclerView.Adapter<Ele8ListRecyclerviewAdapter.RecyclerViewHoler>(){
    private lateinit var mOnCom : OnCompleteListener<Ele8Model>
    val onCompleteListener = onCompleteListener
    val items = _items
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

    fun setItem(items: ArrayList<Ele8Model>){

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Ele8ListRecyclerviewAdapter.RecyclerViewHoler {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_applist_item, parent, false);
        return RecyclerViewHoler(view)
    }

    override fun getItemCount(): Int {
        // items!! throws if the list was given as null.
        return items!!.size;
    }

    override fun onBindViewHolder(holder: Ele8ListRecyclerviewAdapter.RecyclerViewHoler, position: Int) {
        var model = items!!.get(position)
        // Here no holds the position as an Int, so the third row gets 2.
        model.no = position

        holder.itemView.setOnClickListener{
            model.type = "click"
            onCompleteListener.invoke(model)

        }

        holder.itemView.setOnLongClickListener{
            model.type = "long_click"
            onCompleteListener.invoke(model)
            // Consuming the long press stops a click from also firing.
            true
        }
        // The title shows type. Because the tap handlers overwrite it, a row rebound after a tap
        // shows "click" or "long_click".
        holder.tvTitle.text = model.type
        // GONE also removes the picture's space from the row layout, and this is set on every
        // bind.
        holder.imageView.visibility = View.GONE;
        // String concatenation turns a null sub value into the text "null", for example "sub2 :
        // null".
        holder.tvContent.text = ("sub1 : " + model.sub1
                + "\nsub2 : " + model.sub2
                + "\nsub3 : " + model.sub3
                +"\n")
    }



}
