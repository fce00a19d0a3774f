package org.mimeza.v2.launcher

import android.app.Dialog
import android.content.Context
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import java.io.File
import org.robolectric.Shadows.shadowOf

/** A view and all the views below it, in drawing order. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

fun Dialog.views() = window!!.decorView.all()

fun Dialog.button(text: String) = views().filterIsInstance<Button>().first { it.text.toString() == text }

fun Dialog.texts() = views().filterIsInstance<TextView>().map { it.text.toString() }

/** Gives the installed launcher the publisher's certificate, as a device has it. */
fun Context.signAsPublisher() {
    shadowOf(packageManager).getInternalMutablePackageInfo(packageName).signingInfo =
        SigningInfo(2, listOf(Signature(File("stubs/publisher.crt").readBytes())), emptyList(), null)
}
