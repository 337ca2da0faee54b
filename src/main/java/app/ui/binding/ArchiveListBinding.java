/*
 * Builds the archive-list binding from an inflated root. mapBindings fills a five-slot array, with
 * slot 0 for the root and slots 1 to 4 from the id table. The private constructor casts those
 * slots into the base fields and tags the root with this binding. It then calls invalidateAll to
 * set the pending flag. executeBindings clears that flag under the instance lock, and setVariable
 * accepts only variable id 2.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;

import ui.applications.ArchivedViewModel;

/**
 * ArchiveListBinding class - DataBinding class for ArchiveList.
 */
@SuppressWarnings("unchecked")
public class ArchiveListBinding extends ArchiveListBaseBinding {

  private final LinearLayout rootLayout;

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Slot assignments: permission view to 1, empty-state view to 2, list to 3, ad container to 4.
   * The mapBindings size of 5 is one past the highest slot.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.llPermissionFragArchList, 1);
    sViewsWithIds.put(R.id.llNoArchievedFragArchList, 2);
    sViewsWithIds.put(R.id.rvListFragArchList, 3);
    sViewsWithIds.put(R.id.rlAdViewFragArchList, 4);
  }

  public ArchiveListBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,
      sIncludes, sViewsWithIds));
  }

  private ArchiveListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 4 fills adContainer, slot 2 noArchivedLayout, slot 1 permissionLayout and slot 3
    // archiveList. Renumbering the table above needs the same change here, because both view-typed
    // slots would still compile if swapped.
    super(bindingComponent, root, 0
      , (RelativeLayout) bindings[4], (View) bindings[2]
      , (View) bindings[1], (RecyclerView) bindings[3]
    );
    this.rootLayout = ((LinearLayout) bindings[0]);
    this.rootLayout.setTag(null);
    setRootTag(root);
    // invalidateAll comes last, after every field is assigned and the root is tagged, so a rebind
    // it requests sees a fully built binding.
    invalidateAll();
  }

  /**
   * Any nonzero value means a rebind is pending; the constructor's invalidateAll replaces the initial
   * -1 with 2.
   */
  private long mDirtyFlags = -1L;

  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0L;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 2 is handled; every other id returns false so the caller knows the variable was not
    // taken.
    if (2 == variableId) {
      setViewModel((ArchivedViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(ArchivedViewModel viewModel) {
    model = viewModel;
  }
}
