/*
 * Declares the four views of a file list screen (a frame container, a list, a path label and a
 * permission view) and a BrowseViewModel slot that the implementation class fills.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.BrowseViewModel;

public abstract class ActBrowseFileBinding extends ViewDataBinding {

  public final FrameLayout container;

  public final RecyclerView list;

  public final AppCompatTextView path;

  public final View permissionView;

  /**
   * Null until setViewModel runs. No binding expression reads it.
   */
  protected BrowseViewModel mViewModel;

  /**
   * pos is handed to ViewDataBinding unchanged, and the implementation passes 0.
   */
  protected ActBrowseFileBinding(Object bindingComponent, View root, int pos, FrameLayout container, RecyclerView list, AppCompatTextView path,
      View permissionView) {
    super(bindingComponent, root, pos);
    this.container = container;
    this.list = list;
    this.path = path;
    this.permissionView = permissionView;
  }
}
