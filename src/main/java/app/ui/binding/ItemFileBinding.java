/*
 * Declares the four views of one file row (an icon and three text views) and the FileEntry item
 * they show. Subclasses must implement setItem so that the fields are filled from the item.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ItemFileBinding extends ViewDataBinding {

  public final AppCompatImageView icon;

  public final AppCompatTextView title;

  public final AppCompatTextView subtitle;

  public final AppCompatTextView detail;

  /**
   * Protected so the implementation can read it in executeBindings.
   */
  protected app.model.FileEntry mItem;

  protected ItemFileBinding(Object bindingComponent, View root, int pos, AppCompatImageView icon, AppCompatTextView title, AppCompatTextView subtitle,
      AppCompatTextView detail) {
    super(bindingComponent, root, pos);
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.detail = detail;
  }

  /**
   * The bound row, null until setItem.
   */
  public app.model.FileEntry getItem() {
    return mItem;
  }

  /**
   * Implementations store the item and schedule a rebind so the row views show it.
   */
  public abstract void setItem(app.model.FileEntry item);
}
