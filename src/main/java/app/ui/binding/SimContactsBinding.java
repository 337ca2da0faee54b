/*
 * Builds the SIM-contacts binding from an inflated root. mapBindings fills five slots. The id
 * table supplies slot 3 for the swipe layout and slot 4 for the list. The header, footer and root
 * have no id entries and come from their binding tags. After the base constructor receives the
 * slots, the three tag-found layouts have their tags cleared, this binding becomes the root tag
 * and invalidateAll sets the pending flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.cts.allbackup.R;

import app.simcontacts.ContactViewModel;

/**
 * SimContactsBinding class - DataBinding class for SimContacts.
 */
@SuppressWarnings("unchecked")
public class SimContactsBinding extends SimContactsBaseBinding {

  private final LinearLayout rootLayout;

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Only swipeRefreshLayout (slot 3) and simContactsList (slot 4) are located by id.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.swipeRefreshLayout, 3);
    sViewsWithIds.put(R.id.simContactsList, 4);
  }

  public SimContactsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,
      sIncludes, sViewsWithIds));
  }

  private SimContactsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 2 becomes headerLayout and slot 1 footerLayout; slot 4, the list, is passed before slot
    // 3, the swipe layout.
    super(bindingComponent, root, 0
      , (LinearLayout) bindings[2], (LinearLayout) bindings[1]
      , (RecyclerView) bindings[4], (SwipeRefreshLayout) bindings[3]
    );
    // Clearing these tags must wait until super returns, since the base constructor is what
    // assigns these fields.
    this.headerLayout.setTag(null);
    this.footerLayout.setTag(null);
    this.rootLayout = ((LinearLayout) bindings[0]);
    this.rootLayout.setTag(null);
    setRootTag(root);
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
    if (2 == variableId) {
      // Only id 2 is accepted; all other ids return false and leave model unchanged.
      setViewModel((ContactViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(ContactViewModel viewModel) {
    model = viewModel;
  }
}
