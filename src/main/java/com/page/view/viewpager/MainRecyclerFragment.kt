/*
 * Holds an Ele8Model in the same pager page layout as MainPagerFragment and binds the same title,
 * description, image and three buttons. onCreateView inflates and binds the views, hides all
 * buttons and calls initViewPager, which sets nothing, so the text fields keep their layout values
 * and the buttons stay hidden. The listener wiring matches the other fragment, but no button here
 * gets a click handler.
 */
package com.page.view.viewpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralroria.intgviewer.R
import com.google.android.gms.tasks.OnSuccessListener
import com.model.Ele8Model
import com.model.PageModel

class MainRecyclerFragment(position: Int, model: Ele8Model, onMainPagerFragmentClick: OnSuccessListener<PageModel>) :
        AbsMainPagerFragment(position) {
    val position = position
    val onMainPagerFragmentClick = onMainPagerFragmentClick
    val model = model

    lateinit var mTitle: TextView
    lateinit var mDesc: TextView
    lateinit var mImage: ImageView

    lateinit var btn1: Button
    lateinit var btn2: Button
    lateinit var btn3: Button

    var onSuccessListener: OnSuccessListener<PageModel>? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The constructor callback is used only when no listener was assigned before the view was
        // created.
        if (onSuccessListener == null) {
            onSuccessListener = onMainPagerFragmentClick
        }
        val view = inflater.inflate(R.layout.main_view_pager_fragment, container, false)

        mTitle = view.findViewById(R.id.title)
        mDesc = view.findViewById(R.id.desc)
        mImage = view.findViewById(R.id.image)
        btn1 = view.findViewById(R.id.item_btn_next1)
        btn2 = view.findViewById(R.id.item_btn_next2)
        btn3 = view.findViewById(R.id.item_btn_next3)
        btn1.visibility = View.INVISIBLE
        btn2.visibility = View.INVISIBLE
        btn3.visibility = View.INVISIBLE
        initViewPager()
        return view
    }

    private fun initViewPager() {
    }

    /**
     * Each call builds a new PageModel with the default constructor; nothing is copied from the
     * Ele8Model held here.
     */
    override fun model(): PageModel {
        return PageModel()
    }

    override fun type(): String {
        // This throws if the Ele8Model's type is null.
        return this.model.type!!
    }


    /**
     * These accessors return fixed literal strings and do not read the model.
     */
    override fun title(): String {
        return "title"
    }

    override fun desc(): String {
        return "desc"
    }

    override fun image(): String {
        return "image"
    }

    override fun subBtn(): String {
        return "subBtn"
    }

}
