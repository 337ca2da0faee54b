/*
 * A FrameLayout that inflates layout_banner into itself when it is constructed. The host shows or
 * hides it through the show and hide extension helpers and attaches its own click actions to the
 * two buttons.
 */
package com.gartetix.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.cts.allbackup.R
import com.google.android.material.button.MaterialButton
import app.backup.util.hide
import app.backup.util.show

/**
 * A message bar with two buttons (left "Later", right "Update"), hidden until showBanner.
 */
class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true)
    }

    fun showBanner() {
        show()
    }

    fun dismiss() {
        hide()
    }

    fun setLeftButtonAction(action: () -> Unit) {
        // The !! throws if the inflated layout lacks this id. Each call replaces the button's
        // previous listener, so only the latest action runs.
        findViewById<MaterialButton>(R.id.btnLeftBanner)!!.setOnClickListener { action() }
    }

    fun setRightButtonAction(action: () -> Unit) {
        findViewById<MaterialButton>(R.id.btnRightBanner)!!.setOnClickListener { action() }
    }
}
