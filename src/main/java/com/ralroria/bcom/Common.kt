package com.ralroria.bcom

import android.app.AlertDialog
import android.content.Context
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/** The number made of the digits in [str]: "detailpage2" gives 2, a string without digits null. */
fun getInteger(str: String?): Int? = str?.filter { it.isDigit() }?.toIntOrNull()

fun setGlide(context: Context, view: ImageView, url: String?) {
    Glide.with(context).load(url).into(view)
}

fun setGlide(context: Context, view: ImageView, @DrawableRes res: Int) {
    Glide.with(context).load(res).into(view)
}

fun setCircleGlide(context: Context, view: ImageView, url: String?) {
    Glide.with(context).load(url).circleCrop().into(view)
}

fun setCenterCropGlide(context: Context, view: ImageView, url: String?) {
    Glide.with(context).load(url).centerCrop().into(view)
}

fun setCenterCropGlide(context: Context, view: ImageView, @DrawableRes res: Int) {
    Glide.with(context).load(res).centerCrop().into(view)
}

/** Asks [msg] under [title]; the answer reaches [listener] as true for OK and false for cancel. */
fun simpleOkCancelDialog(context: Context, title: String, msg: String, listener: (Boolean) -> Unit) {
    AlertDialog.Builder(context).setTitle(title).setMessage(msg)
        .setPositiveButton(android.R.string.ok) { _, _ -> listener(true) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> listener(false) }
        .show()
}

fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun Context.getPackage(): String = packageName
