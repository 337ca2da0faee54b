/*
 * Holds the SIM-contacts screen's header and footer layouts, its RecyclerView and its
 * SwipeRefreshLayout, plus the ContactViewModel that a subclass stores. The constructor forwards
 * the binding component, root and observed-field count to ViewDataBinding, then keeps each view in
 * a final field. Its fields, types and parameter order match PhoneContactsBaseBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.simcontacts.ContactViewModel;

public abstract class SimContactsBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final RecyclerView contactList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  protected ContactViewModel model;

  /**
   * Both layouts are LinearLayout and arrive back to back, so the order is held only by the
   * caller, not by the compiler.
   */
  protected SimContactsBaseBinding(Object bindingComponent, View root, int localFieldCount,
      LinearLayout headerLayout, LinearLayout footerLayout, RecyclerView contactList,
      SwipeRefreshLayout swipeRefresh) {
    super(bindingComponent, root, localFieldCount);
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.contactList = contactList;
    this.swipeRefresh = swipeRefresh;
  }

}
