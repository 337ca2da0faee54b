package app.contacts

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider item decoration.
 *
 * @param divider  the divider
 * @param insetStart  the inset start
 * @param insetEnd  the inset end
 */
class DividerItemDecoration
/**
 * Instantiates a new divider item decoration.
 *
 * @param divider          the divider
 * @param insetStart       the inset start
 * @param insetEnd         the inset end
 */
constructor(divider: Drawable,
            /** start inset in pixels.  */
            private val insetStart: Int,
            /** end inset in pixels.  */
            private val insetEnd: Int) : RecyclerView.ItemDecoration() {

    /** The divider.  */
    private val divider: Drawable

    /** the orientation.  */
    private var orientation: Int = 0

    // Dividers are drawn at the drawable's intrinsic size, which also sets the gap reserved
    // between items.
    init {
        this.divider = divider
    }

    /**
     * Draw horizontal.
     *
     * @param canvas the canvas
     * @param parent the parent
     */
    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        // Insets trim both ends. Example: width 1080, no padding, insets 16 and 16 give a span of
        // 16..1064.
        val left = parent.getPaddingLeft() + insetStart
        val right = parent.getWidth() - insetEnd - parent.getPaddingRight()

        // The range stops at childCount - 2, so the last visible child gets no divider after it.
        // Five children give i = 0..3. Zero or one child draws nothing.
        for (i in 0..parent.getChildCount() - 1 - 1) {
            val view = parent.getChildAt(i)
            val params = view.getLayoutParams() as RecyclerView.LayoutParams
            // Starts right after the child's bottom margin, inside the top gap reserved for the
            // next item.
            val top = view.getBottom() + params.bottomMargin
            val bottom = top + divider.getIntrinsicHeight()
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

    /**
     * Draw vertical.
     *
     * @param canvas the canvas
     * @param parent the parent
     */
    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        val top = parent.getPaddingTop()
        val bottom = parent.getHeight() - parent.getPaddingBottom()

        for (i in 0..parent.getChildCount() - 1 - 1) {
            val view = parent.getChildAt(i)
            val params = view.getLayoutParams() as RecyclerView.LayoutParams
            // Starts right after the child's right margin, inside the left gap reserved for the
            // next item. Example: right edge 200, margin 0, width 1 give 200..201.
            val left = view.getRight() + params.rightMargin
            val right = left + divider.getIntrinsicWidth()
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

    /**
     * @see RecyclerView.ItemDecoration.getItemOffsets
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // When getChildAdapterPosition gives 0 the view gets no offset, so space is added only
        // before the other items.
        if (parent.getChildAdapterPosition(view) == 0) {
            return
        }

        // Requires a LinearLayoutManager or a subclass, since any other layout manager fails this
        // cast. The value is cached for onDraw to read.
        orientation = (parent.getLayoutManager() as LinearLayoutManager).getOrientation()
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = divider.getIntrinsicWidth()
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight()
        }
    }

    /**
     * @see RecyclerView.ItemDecoration.onDraw
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Horizontal lists get vertical bars between items, and vertical lists get horizontal
        // lines.
        when (orientation) {
            RecyclerView.HORIZONTAL -> drawVertical(canvas, parent)
            RecyclerView.VERTICAL -> drawHorizontal(canvas, parent)
        }
    }
}
