package com.ralroria.bcom

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.page.model.CardTimeLineModel
import com.ralroria.bcom.interfaces.OnCompleteListener
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    /** The time now as yyyyMMddHHmmssSSS, so that stamps sort in time order as strings. */
    fun getTimeStamp(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())

    fun simpleOkDialog(context: Context, title: String, msg: String, listener: (Boolean) -> Unit) =
        simpleOkDialog(context, title, msg, R.mipmap.ic_launcher_round, listener)

    fun simpleOkDialog(context: Context, title: String, msg: String, @DrawableRes icon: Int, listener: (Boolean) -> Unit) {
        AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener(true) }
            .show()
    }

    fun simpleOkCancelDialog(context: Context, title: String, msg: String, listener: (Boolean) -> Unit) =
        com.ralroria.bcom.simpleOkCancelDialog(context, title, msg, listener)

    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The page that [pager] shows now. */
    fun getCurrentFragment(pager: ViewPager, adapter: FragmentPagerAdapter): Fragment = adapter.getItem(pager.currentItem)

    fun getBitmapFromUri(context: Context, uri: Uri?): Bitmap? =
        context.contentResolver.openInputStream(uri!!)?.use { BitmapFactory.decodeStream(it) }

    /** What [view] shows, drawn into a bitmap and encoded as JPEG for upload. */
    fun getBitmapToImageView(view: ImageView): ByteArray {
        val drawable = view.drawable
        val bitmap = Bitmap.createBitmap(
            maxOf(drawable?.intrinsicWidth ?: 1, 1), maxOf(drawable?.intrinsicHeight ?: 1, 1), Bitmap.Config.ARGB_8888)
        drawable?.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable?.draw(Canvas(bitmap))
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** Shows the image at [url] over the whole screen; a tap closes it. */
    fun simpleOpenPhotoZoomDialog(activity: Activity, url: String) {
        zoomDialog(activity, url).show()
    }

    /**
     * Shows the card's image over the whole screen with a delete button, which reports the card
     * with clickType "delete" to [listener].
     */
    fun openPhotoZoomDialog(context: Context, model: CardTimeLineModel, listener: OnCompleteListener<CardTimeLineModel>) {
        val dialog = zoomDialog(context, model.content_img)
        dialog.findViewById<View>(R.id.zoom_delete).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                model.clickType = "delete"
                listener.onSuccess(model)
            }
        }
        dialog.show()
    }

    private fun zoomDialog(context: Context, url: String?): Dialog {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_photo_zoom)
        val image = dialog.findViewById<ImageView>(R.id.zoom_image)
        setGlide(context, image, url)
        image.setOnClickListener { dialog.dismiss() }
        return dialog
    }
}
