package org.mimeza.v2.launcher

/** A page that shows settings and reads them again after the settings change. */
interface MimeZaRefreshable {
    fun refresh()
}
