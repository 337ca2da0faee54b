/*
 * Abstract data binding for one calendar event row. It holds final references to the row's views
 * and to the CalendarEvent currently bound; the subclass supplies the views through the
 * constructor and implements setItem to store the event and schedule a rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.model.CalendarEvent;

public abstract class CalendarRowBinding extends ViewDataBinding {
    public final RelativeLayout iconContainer;
    public final AppCompatImageView backgroundEventIcon;
    public final AppCompatImageView eventIcon;
    public final RelativeLayout backRow;
    public final RelativeLayout frontRow;
    public final AppCompatTextView endDateText;
    public final AppCompatTextView startDateText;
    public final AppCompatTextView summaryText;

    /**
     * Written by the subclass's setItem, and read by getItem and by the subclass's binding pass.
     */
    protected CalendarEvent item;

    /**
     * Passes _localFieldCount to ViewDataBinding and stores each view exactly as received. The
     * subclass chooses which mapped slot feeds each parameter.
     */
    protected CalendarRowBinding(Object _bindingComponent,
                                 View _root, int _localFieldCount, RelativeLayout iconContainer, AppCompatImageView backgroundEventIcon, AppCompatImageView eventIcon, RelativeLayout backRow, RelativeLayout frontRow, AppCompatTextView endDateText, AppCompatTextView startDateText, AppCompatTextView summaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconContainer = iconContainer;
        this.backgroundEventIcon = backgroundEventIcon;
        this.eventIcon = eventIcon;
        this.backRow = backRow;
        this.frontRow = frontRow;
        this.endDateText = endDateText;
        this.startDateText = startDateText;
        this.summaryText = summaryText;
    }


    /**
     * The bound row, null until setItem.
     */
    public CalendarEvent getItem() {
        return item;
    }

    public abstract void setItem(CalendarEvent item);
}
