/*
 * Binds a CallLogEntry to a call log row: a call type icon, a formatted duration, a name (or the
 * number when the name is missing or empty) and a relative time. setItem sets dirty bit 0x1 and
 * requests a rebind, and invalidateAll sets 0x2. executeBindings clears the flags under the lock
 * and, when either bit is set, reads the entry, formats its fields through AppUtils with the root
 * view's context, and writes the four views. When the item is null, every value read from it is
 * null.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.android.cts.allbackup.R;

import app.contacts.AppUtils;
import app.model.CallLogEntry;

public class CallLogRowBindingImpl extends CallLogRowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 5-8 are found by view id. Slots 0-4 (root, name, type icon, date, duration) are
        // found through their tags, which the constructor clears after mapping.
        sViewsWithIds.put(R.id.icon_container, 5);
        sViewsWithIds.put(R.id.rlBackRowCLog, 6);
        sViewsWithIds.put(R.id.rlFrontRowCLog, 7);
        sViewsWithIds.put(R.id.ivCallLogPhoto, 8);
    }

    // views
    private final LinearLayout rootLayout;

    /**
     * All bits set at first; the constructor's invalidateAll replaces this with 2.
     */
    private long dirtyFlags = -1;

    public CallLogRowBindingImpl(DataBindingComponent bindingComponent,
                                 View root) {
        // 9 slots, indices 0–8, as listed in the id table and the tag comment above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CallLogRowBindingImpl(DataBindingComponent bindingComponent,
                                  View root, Object[] bindings) {
        // The argument order differs from slot order: photo is slot 8, typeIcon slot 2, duration
        // slot 4, name slot 1 and date slot 3.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[5], (AppCompatImageView) bindings[8], (AppCompatImageView) bindings[2], (RelativeLayout) bindings[6], (RelativeLayout) bindings[7], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[3]);
        // initialize views
        this.typeIcon.setTag(null);
        // Slot 0 is the root LinearLayout. Its tag and the other tagged views' tags are cleared
        // once mapping is done.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.durationText.setTag(null);
        this.nameText.setTag(null);
        this.dateText.setTag(null);
        // initialize
        setRootTag(root);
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
            // Assigns 2 and drops any pending 0x1; both bits fall under the 0x3 checks, so the
            // pass is the same.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int _i, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the call log item; other ids return false.
        if (1 == _i) {
            setItem((CallLogEntry) variable);
            return true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(CallLogEntry Item) {
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies property 1 (the item id) before the rebind request.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Dirty bits are read and zeroed under the lock, so a setItem during the pass sets 0x1
            // again and leads to a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final CallLogEntry item = this.item;
        String itemName;
        String formattedDuration;
        boolean itemNameNotNull;
        String formattedDate;
        Drawable typeIconDrawable;

        if ((dirtyFlags & 0x3L) != 0) {
            String itemDuration;
            String itemType;
            String itemDate;
            if (item != null) {
                itemDuration = item.getDuration();
                itemName = item.getName();
                itemType = item.getType();
                itemDate = item.getTime();
            } else {
                itemDuration = null;
                itemName = null;
                itemDate = null;
                itemType = null;
            }
            // The three AppUtils helpers are called even when item is null, and then they receive
            // null. What the row shows in that case depends on how they handle null.
            formattedDuration = AppUtils.formatDuration(getRoot().getContext(), itemDuration);
            itemNameNotNull = itemName != null;
            int typeIconRes = AppUtils.getCallTypeIcon(itemType);
            formattedDate = AppUtils.formatRelativeTime(getRoot().getContext(), itemDate);
            if ((dirtyFlags & 0x3L) != 0) {
                if (itemNameNotNull) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // The icon resource from getCallTypeIcon is turned into a drawable through
            // ContextCompat.getDrawable, using the root view's context.
            typeIconDrawable = ContextCompat.getDrawable(getRoot().getContext(), typeIconRes);
        } else {
            typeIconDrawable = null;
            formattedDate = null;
            formattedDuration = null;
            itemName = null;
            itemNameNotNull = false;
        }
        // the emptiness check only runs for a non-null name
        boolean isNameAvailable = (dirtyFlags & 0x20L) != 0 ? !TextUtils.isEmpty(itemName) : false;
        if ((dirtyFlags & 0x3L) != 0) {
            // Guards the null-name case: 0x20 is not set then, so isNameAvailable is already
            // false, and this keeps it false.
            if (!itemNameNotNull) {
                isNameAvailable = false;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (isNameAvailable) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
        } else {
            isNameAvailable = false;
        }
        // without a name the number is shown instead
        String fallbackNumber = (dirtyFlags & 0x4L) != 0 && item != null ? item.getNumber() : null;
        // Name "Ann": 0x20 and 0x8 are set and "Ann" is shown. Name "": 0x20 is set, isEmpty gives
        // false, 0x4 is set and getNumber() is shown. Null item: 0x10 and 0x4 are set, item is
        // null, fallbackNumber is null and nameText gets null.
        String displayName = (dirtyFlags & 0x3L) != 0 ? (isNameAvailable ? itemName : fallbackNumber) : null;
        if ((dirtyFlags & 0x3L) != 0) {
            // All four views are written together, on any pass where 0x1 or 0x2 was set.
            ImageViewBindingAdapter.setImageDrawable(this.typeIcon, typeIconDrawable);
            // durationText receives the formatted duration, nameText the name or number, and
            // dateText the relative time.
            TextViewBindingAdapter.setText(this.durationText, formattedDuration);
            TextViewBindingAdapter.setText(this.nameText, displayName);
            TextViewBindingAdapter.setText(this.dateText, formattedDate);
        }
    }
}
