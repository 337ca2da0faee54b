/*
 * Holds the archive-list screen's views (ad container, empty-state view, permission view and
 * RecyclerView) and the ArchivedViewModel that a subclass stores. The constructor forwards the
 * binding component, root and observed-field count to ViewDataBinding, then keeps each view in a
 * final field in parameter order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ui.applications.ArchivedViewModel;

public abstract class ArchiveListBaseBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout adContainer;

  @NonNull
  public final View noArchivedLayout;

  @NonNull
  public final View permissionLayout;

  @NonNull
  public final RecyclerView archiveList;

  protected ArchivedViewModel model;

  protected ArchiveListBaseBinding(Object bindingComponent, View root, int localFieldCount,
      RelativeLayout adContainer, View noArchivedLayout, View permissionLayout,
      RecyclerView archiveList) {
    super(bindingComponent, root, localFieldCount);
    this.adContainer = adContainer;
    this.noArchivedLayout = noArchivedLayout;
    this.permissionLayout = permissionLayout;
    this.archiveList = archiveList;
  }

}
