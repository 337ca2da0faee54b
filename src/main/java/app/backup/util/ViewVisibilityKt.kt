/*
 * Visibility shortcuts: hide uses GONE, which frees the view's layout space, while makeInvisible
 * keeps the space.
 */
package app.backup.util

import android.view.View

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}
