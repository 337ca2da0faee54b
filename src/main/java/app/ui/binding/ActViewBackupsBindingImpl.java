/*
 * Concrete binding for a LinearLayout root holding one RecyclerView. mapBindings fills a two-slot
 * array, the root in slot 0 and the list in slot 1. The constructor stores them and requests the
 * first bind, and executeBindings only resets the dirty flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;

import ui.backup.ViewBackupViewModel;

public class ActViewBackupsBindingImpl extends ActViewBackupsBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout mRoot;
  private long mDirtyFlags = -1;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 1 because slot 0 holds the root.
    sViewsWithIds.put(R.id.rvBackups, 1);
  }

  public ActViewBackupsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 2 is the root plus the list.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // No view takes a value from the model, so the pass only resets the flags.
      mDirtyFlags = 0;
    }
  }

  private ActViewBackupsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[1]
        );
    this.mRoot = (LinearLayout) bindings[0];
    this.mRoot.setTag(null);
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
      setViewModel((ViewBackupViewModel) variable);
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
  public void setViewModel(ViewBackupViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
}
