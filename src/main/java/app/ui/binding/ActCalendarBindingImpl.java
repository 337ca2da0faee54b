/*
 * Concrete binding where only the empty view and the list are mapped by id. The two LinearLayouts
 * in slots 1 and 2 and the root in slot 0 come from the layout's binding tags. The constructor
 * clears those tags, stores the views and requests the first bind. executeBindings evaluates
 * nothing and only resets the flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;

import calendar.CalendarViewModel;

public class ActCalendarBindingImpl extends ActCalendarBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout mRoot;
  private final LinearLayout mContainer;
  private long mDirtyFlags = -1;

  static {
    // Slots 3 and 4 are taken because 0, 1 and 2 hold the tagged root and the two inner layouts.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvCalEmpty, 3);
    sViewsWithIds.put(R.id.rvCalendar, 4);
  }

  public ActCalendarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 5 slots cover the root, the two tagged layouts and the two mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  private ActCalendarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // content is slot 2, while the inner LinearLayout in slot 1 stays private as mContainer.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[2]
        , (RecyclerView) bindings[4]
        , (View) bindings[3]
        );
    // Clears the binding tag mapBindings used to find this view, as is also done for the root and
    // mContainer below.
    this.content.setTag(null);
    this.mRoot = (LinearLayout) bindings[0];
    this.mRoot.setTag(null);
    this.mContainer = (LinearLayout) bindings[1];
    this.mContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Id 2 is the view model. Other ids return false.
    if (2 == variableId) {
      setViewModel((CalendarViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  /**
   * Only stores the model, with no rebind.
   */
  public void setViewModel(CalendarViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
}
