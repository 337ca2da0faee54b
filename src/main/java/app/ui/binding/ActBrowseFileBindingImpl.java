/*
 * Concrete binding for a LinearLayout root with four children. mapBindings fills a five-slot array
 * from the id table, and the private constructor casts the slots and passes them to the base
 * class. invalidateAll then requests the first bind. executeBindings has no expressions to
 * evaluate, so it only clears the dirty flags.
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

import app.browse.BrowseViewModel;

public class ActBrowseFileBindingImpl extends ActBrowseFileBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout mRoot;
  private long mDirtyFlags = -1;

  static {
    // Slot 0 is the root, so the child ids take slots 1 to 4.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.viewPermissionActBrowseFile, 1);
    sViewsWithIds.put(R.id.tvPathBrowseFile, 2);
    sViewsWithIds.put(R.id.rvBrowseFile, 3);
    sViewsWithIds.put(R.id.adViewContainer, 4);
  }

  public ActBrowseFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 5 equals the root plus the four mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    // Clearing the flags is the whole bind, since no view takes a value from the model.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  private ActBrowseFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor takes the views in its own order (container, list, path, permission
    // view), so the indices run 4, 3, 2, 1 here.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[4]
        , (RecyclerView) bindings[3]
        , (AppCompatTextView) bindings[2]
        , (View) bindings[1]
        );
    this.mRoot = (LinearLayout) bindings[0];
    this.mRoot.setTag(null);
    setRootTag(root);
    // Assigns 2 to the flags and schedules a rebind.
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
   * Only stores the model. No rebind is requested because nothing is bound from it.
   */
  public void setViewModel(BrowseViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
}
