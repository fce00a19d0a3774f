package org.mimeza.v2.launcher

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button

/** A view and all the views below it, in drawing order. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

fun Dialog.views() = window!!.decorView.all()

fun Dialog.button(text: String) = views().filterIsInstance<Button>().first { it.text.toString() == text }
