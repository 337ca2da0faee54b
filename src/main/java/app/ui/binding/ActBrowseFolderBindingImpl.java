/*
 * Concrete binding for a LinearLayout root with six mapped children. mapBindings fills a
 * seven-slot array using the id table, and the private constructor casts each slot to its view
 * type and passes them to the base class. invalidateAll then schedules the first bind. No
 * expression reads the view model, so executeBindings only resets the dirty flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;
import com.google.android.material.button.MaterialButton;

import app.browse.BrowseViewModel;

public class ActBrowseFolderBindingImpl extends ActBrowseFolderBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout mRoot;
  private long mDirtyFlags = -1;

  static {
    // Slot 0 belongs to the root, so the ids use slots 1 to 6.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.viewPermissionActBrowseFolder, 1);
    sViewsWithIds.put(R.id.valueTv, 2);
    sViewsWithIds.put(R.id.rvActBrowseFolder, 3);
    sViewsWithIds.put(R.id.btnCancelActBrowseFolder, 4);
    sViewsWithIds.put(R.id.btnSelectActBrowseFolder, 5);
    sViewsWithIds.put(R.id.flAdActBrowseFolder, 6);
  }

  public ActBrowseFolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 7 is the root plus six mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing is bound from the model, so resetting the flags is the entire pass.
      mDirtyFlags = 0;
    }
  }

  private ActBrowseFolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow sViewsWithIds: the frame is slot 6, cancel is 4, select is 5, the list is 3,
    // the path label is 2 and the permission view is 1.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[6]
        , (MaterialButton) bindings[4]
        , (MaterialButton) bindings[5]
        , (RecyclerView) bindings[3]
        , (AppCompatTextView) bindings[2]
        , (View) bindings[1]
        );
    this.mRoot = (LinearLayout) bindings[0];
    this.mRoot.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first executeBindings.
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
      setViewModel((BrowseViewModel) variable);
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
   * Only stores the model, with no flag change or rebind.
   */
  public void setViewModel(BrowseViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
}
