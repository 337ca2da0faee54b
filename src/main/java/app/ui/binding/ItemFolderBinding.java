/*
 * Declares an icon and two text views for one folder row, plus the FileEntry they show. Subclasses
 * implement setItem.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ItemFolderBinding extends ViewDataBinding {

  public final AppCompatImageView icon;

  public final AppCompatTextView title;

  public final AppCompatTextView subtitle;

  /**
   * Written by setItem and read when the views are rebound.
   */
  protected app.model.FileEntry mItem;

  protected ItemFolderBinding(Object bindingComponent, View root, int pos, AppCompatImageView icon, AppCompatTextView title,
      AppCompatTextView subtitle) {
    super(bindingComponent, root, pos);
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
  }

  /**
   * The bound row, null until setItem.
   */
  public app.model.FileEntry getItem() {
    return mItem;
  }

  /**
   * Implementations store the item and request a rebind.
   */
  public abstract void setItem(app.model.FileEntry item);
}
