/*
 * Holds one parsed controller binding: settings key, default option index, group and label.
 */
package org.mimeza.v2.launcher

data class ControllerBinding(val key: String, val initial: Int, val group: String, val label: String)
