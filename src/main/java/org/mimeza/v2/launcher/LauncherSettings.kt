package org.mimeza.v2.launcher

import android.content.Context
import android.content.SharedPreferences

/**
 * The launcher's settings. Values live in memory, loaded from the app's preferences each time the
 * activity is created; the setters change memory only, until save() writes every value.
 */
object LauncherSettings {
    private val values = mutableMapOf<String, Any>()
    // An unknown key reads false, 0 or 0f, except these. The controller asset's defaults are
    // right-handed.
    private val defaults = mapOf<String, Any>("vr_use_right_hand" to true)
    private var prefs: SharedPreferences? = null

    fun load(context: Context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE).also { stored ->
            values.clear()
            stored.all.forEach { (key, value) -> if (value != null) values[key] = value }
        }
    }

    fun bool(key: String) = (values[key] ?: defaults[key]) as? Boolean ?: false
    fun float(key: String) = (values[key] ?: defaults[key]) as? Float ?: 0f
    fun int(key: String) = (values[key] ?: defaults[key]) as? Int ?: 0

    fun setBool(key: String, value: Boolean) { values[key] = value }
    fun setFloat(key: String, value: Float) { values[key] = value }
    fun setInt(key: String, value: Int) { values[key] = value }

    /** Writes every value in place of what was stored; false when nothing could be written. */
    fun save(): Boolean {
        val editor = prefs?.edit()?.clear() ?: return false
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Int -> editor.putInt(key, value)
            }
        }
        return editor.commit()
    }

    /** Returns every setting to its default and writes that. */
    fun reset(): Boolean {
        values.clear()
        return save()
    }
}
