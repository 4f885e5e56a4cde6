/*
 * Builds one pager page that shows a PageModel's title, description and image, plus up to three
 * buttons for its subpages. onCreateView inflates the layout, binds the lateinit views, hides
 * every button and then calls initViewPager, which fills them in. When a subpage button is
 * clicked, its index is stored in model.subclickNum, the model is published to
 * PageMananer.curPageModel, and the listener is called with it.
 */
package com.page.view.viewpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralroria.bcom.setGlide
import com.ralroria.intgviewer.R
import com.google.android.gms.tasks.OnSuccessListener
import com.model.PageModel
import com.page.PageMananer

class MainPagerFragment(position: Int, model: PageModel, onMainPagerFragmentClick: OnSuccessListener<PageModel>) :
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
        // The constructor callback is used only when no listener has been assigned yet, so one set
        // from outside before the view is created is kept.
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

        // All buttons start hidden and only those matched to a subpage are shown, so with two
        // subpages the third stays invisible.
        btn1.visibility = View.INVISIBLE
        btn2.visibility = View.INVISIBLE
        btn3.visibility = View.INVISIBLE
        // This must run after the views above are bound, because it reads lateinit fields that
        // would otherwise throw.
        initViewPager()
        return view
    }

    private fun initViewPager() {
        mTitle.text = model.title
        mDesc.text = model.desc

        // This requires the fragment to be attached and model.img to be non-null, or it throws.
        setGlide(context!!, mImage, model.img!!)
        var list = arrayListOf<Button>(btn1, btn2, btn3)
        var cnt: Int = 0
        if (null != model.subpages) {
            // one button per subpage, tagged with its index; there are only three buttons
            model.subpages?.take(list.size)?.forEach {
                val btn = list.get(cnt)
                // The tag is keyed by the button's own id, and the post-increment gives the first
                // button 0; five subpages are cut to three by take, giving tags 0, 1 and 2.
                btn.setTag(btn.id, cnt++)

                btn.visibility = View.VISIBLE
                btn.text = it.get("name")
                btn.setOnClickListener {
                    // The index is read back from the tag because the captured cnt has already
                    // reached its final value when a click happens.
                    model.subclickNum = btn.getTag(btn.id) as Int
                    // The shared page model is set before the callback, so the listener can read
                    // it.
                    PageMananer.curPageModel = model
                    onSuccessListener?.onSuccess(model)

                }
            }

        }
    }

    override fun model(): PageModel {
        return this.model
    }

    override fun type(): String {
        return this.model.type!!
    }


    /**
     * These return fixed strings; the views get their text from the model in initViewPager.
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
