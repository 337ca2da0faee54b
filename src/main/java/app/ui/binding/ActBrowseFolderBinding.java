/*
 * Declares the views of a folder picker screen: a frame container, cancel and select buttons, a
 * list, a path label and a permission view. It also holds a BrowseViewModel slot that the
 * implementation fills through setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.browse.BrowseViewModel;

public abstract class ActBrowseFolderBinding extends ViewDataBinding {

  public final FrameLayout container;

  public final MaterialButton cancelButton;

  public final MaterialButton selectButton;

  public final RecyclerView list;

  public final AppCompatTextView path;

  public final View permissionView;

  /**
   * Null until setViewModel is called on the implementation. No binding expression reads it.
   */
  protected BrowseViewModel mViewModel;

  /**
   * Both buttons share one type, so swapping cancelButton and selectButton at a call site would
   * still compile. The argument order must match the slots the implementation casts.
   */
  protected ActBrowseFolderBinding(Object bindingComponent, View root, int pos, FrameLayout container, MaterialButton cancelButton,
      MaterialButton selectButton, RecyclerView list, AppCompatTextView path, View permissionView) {
    super(bindingComponent, root, pos);
    this.container = container;
    this.cancelButton = cancelButton;
    this.selectButton = selectButton;
    this.list = list;
    this.path = path;
    this.permissionView = permissionView;
  }
}
