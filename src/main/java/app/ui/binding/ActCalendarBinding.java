/*
 * Declares the views of a list screen with an empty state: a content layout, a RecyclerView and an
 * empty view, plus a CalendarViewModel slot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import calendar.CalendarViewModel;

public abstract class ActCalendarBinding extends ViewDataBinding {

  public final LinearLayout content;

  public final RecyclerView list;

  public final View emptyView;

  /**
   * Set only through setViewModel on the implementation. No binding reads it.
   */
  protected CalendarViewModel mViewModel;

  protected ActCalendarBinding(Object bindingComponent, View root, int pos, LinearLayout content, RecyclerView list, View emptyView) {
    super(bindingComponent, root, pos);
    this.content = content;
    this.list = list;
    this.emptyView = emptyView;
  }
}
