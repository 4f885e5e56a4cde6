/*
 * Shows a given list of timeline cards in a vertical staggered grid and opens a zoom dialog when a
 * card's image is tapped. The cards and the completion listener come in through the constructor
 * and are kept in fields. Each call to onCreateView builds a new grid and adapter from those
 * fields and hands the listener on to the zoom dialog.
 */
package com.page.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.page.model.CardTimeLineModel
import com.ralroria.bcom.Utils
import com.ralroria.bcom.interfaces.OnCompleteListener
import com.ralroria.intgviewer.R
import com.page.adapter.AdapterGridSectionedWithFirebase
import com.page.interfaces.OnPhotoClickListener

class FragmentTabsGalleryWithFirebase(
    items: List<CardTimeLineModel>,
    onSuccessListener: OnCompleteListener<CardTimeLineModel>
) : Fragment() {
    private var timeLineCardModels: List<CardTimeLineModel>
    private var onSuccess: OnCompleteListener<CardTimeLineModel>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_tabs_gallery, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns that scroll vertically, so each card sits in whichever column is currently
        // shortest.
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.setHasFixedSize(true)
        // activity!! needs the fragment to be attached, which holds while onCreateView runs.
        val adapter =
            AdapterGridSectionedWithFirebase(activity!!, timeLineCardModels)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnPhotoClickListener {
            override fun onItemClick(view: View, model: CardTimeLineModel?, pos: Int) {
                // Only clicks on the view with the image id act; clicks on other parts of a card
                // are ignored.
                if (view.id == com.ralroria.bcom.R.id.image) {
                    // The model is tagged with clickType "image" before it is passed to the dialog
                    // together with onSuccess; a null model throws here.
                    model!!.clickType = "image"
                    Utils.openPhotoZoomDialog(view.context, model, onSuccess)
                }
            }
        })
        return view
    }

    /**
     * Both fields are assigned from the constructor arguments here, which lets the declarations
     * above go without initializers.
     */
    init {
        timeLineCardModels = items
        this.onSuccess = onSuccessListener
    }
}
