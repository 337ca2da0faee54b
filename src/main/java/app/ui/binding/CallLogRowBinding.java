/*
 * Abstract data binding for one call log row. It holds final references to the row's views and to
 * the CallLogEntry currently bound; the subclass passes the views in through the constructor and
 * implements setItem.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.model.CallLogEntry;

public abstract class CallLogRowBinding extends ViewDataBinding {
    public final RelativeLayout iconContainer;
    public final AppCompatImageView photo;
    public final AppCompatImageView typeIcon;
    public final RelativeLayout rlBackRowCLog;
    public final RelativeLayout rlFrontRowCLog;
    public final AppCompatTextView durationText;
    public final AppCompatTextView nameText;
    public final AppCompatTextView dateText;

    /**
     * Written by the subclass's setItem; getItem returns it, and the subclass reads it while
     * binding.
     */
    protected CallLogEntry item;

    /**
     * The backRow and frontRow parameters are stored as rlBackRowCLog and rlFrontRowCLog.
     */
    protected CallLogRowBinding(Object _bindingComponent,
                                View _root, int _localFieldCount, RelativeLayout iconContainer, AppCompatImageView photo, AppCompatImageView typeIcon, RelativeLayout backRow, RelativeLayout frontRow, AppCompatTextView durationText, AppCompatTextView nameText, AppCompatTextView dateText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconContainer = iconContainer;
        this.photo = photo;
        this.typeIcon = typeIcon;
        this.rlBackRowCLog = backRow;
        this.rlFrontRowCLog = frontRow;
        this.durationText = durationText;
        this.nameText = nameText;
        this.dateText = dateText;
    }


    /**
     * The bound row, null until setItem.
     */
    public CallLogEntry getItem() {
        return item;
    }

    public abstract void setItem(CallLogEntry item);
}
