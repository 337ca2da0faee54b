/*
 * Binds a CalendarEvent to a calendar row. The constructor maps the inflated views into a slot
 * array, passes them to the base class and invalidates everything so that the first binding pass
 * runs. setItem sets dirty bit 0x1 and requests a rebind. executeBindings takes and clears the
 * dirty bits under the lock, and when 0x1 or 0x2 is set it writes either the event title or the
 * no_title string into summaryText. No other view is written; the rest are only exposed as fields.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.cts.allbackup.R;

import app.model.CalendarEvent;

public class CalendarRowBindingImpl extends CalendarRowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2–8 are found by view id. Slots 0 and 1 are not listed here; the constructor takes
     * them as the root layout and summaryText and clears their tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.icon_container, 2);
        sViewsWithIds.put(R.id.rlBackRowCalendar, 3);
        sViewsWithIds.put(R.id.rlFrontRowCalendar, 4);
        sViewsWithIds.put(R.id.ivBcEventCalendarRow, 5);
        sViewsWithIds.put(R.id.ivEventCalendarRow, 6);
        sViewsWithIds.put(R.id.tvCalStartDt, 7);
        sViewsWithIds.put(R.id.tvCalEndDt, 8);
    }

    // views
    private final LinearLayout rootLayout;

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 2 before any
     * pass.
     */
    private long dirtyFlags = -1;

    public CalendarRowBindingImpl(DataBindingComponent bindingComponent,
                                  View root) {
        // 9 is the size of the slot array, covering indices 0–8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CalendarRowBindingImpl(DataBindingComponent bindingComponent,
                                   View root, Object[] bindings) {
        // endDateText comes from slot 8 and startDateText from slot 7, matching the id table;
        // summaryText comes from slot 1.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[2], (AppCompatImageView) bindings[5], (AppCompatImageView) bindings[6], (RelativeLayout) bindings[3], (RelativeLayout) bindings[4], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[1]);
        // initialize views
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.summaryText.setTag(null);
        // initialize
        setRootTag(root);
        // Sets bit 0x2, so the first pass fills summaryText even if setItem is never called.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so a pending 0x1 is dropped. Every check in
            // executeBindings masks with 0x3, so either bit alone triggers the same work.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int _i, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the row item; any other id is rejected with false.
        if (1 == _i) {
            setItem((CalendarEvent) variable);
            return true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(CalendarEvent Item) {
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and zeroed under the lock, so a setItem that arrives during the
            // pass sets 0x1 again and leads to another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final CalendarEvent item = this.item;
        String summary = null;
        boolean isTitleAvailable = false;
        String itemTitle;
        boolean itemTitleNotNull;

        // Bits 0x10/0x20 record whether the title is null or non-null. For "Lunch", 0x20 is set,
        // titleNotEmpty is true, 0x8 is set and the summary is "Lunch". An empty title fails the
        // isEmpty check and falls back to no_title, as does a null item.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                itemTitle = item.getTitle();
            } else {
                itemTitle = null;
            }
            itemTitleNotNull = itemTitle != null;
            if ((dirtyFlags & 0x3L) != 0) {
                if (itemTitleNotNull) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        } else {
            itemTitle = null;
            itemTitleNotNull = false;
        }
        // the emptiness check only runs for a non-null title
        boolean titleNotEmpty = (dirtyFlags & 0x20L) != 0 ? !TextUtils.isEmpty(itemTitle) : false;
        if ((dirtyFlags & 0x3L) != 0) {
            if (itemTitleNotNull) {
                isTitleAvailable = titleNotEmpty;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= isTitleAvailable ? 0x8L : 0x4L;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The fallback text is read through summaryText's resources.
            summary = !isTitleAvailable ? summaryText.getResources().getString(R.string.no_title) : itemTitle;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.summaryText, summary);
        }
    }
}
