package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageViewModel;

/**
 * Base for the message list screen: list layout, list and empty text, plus a view model that
 * subclasses set.
 */
public abstract class ActMsgsBinding extends ViewDataBinding {

  public final LinearLayout content;

  public final RecyclerView list;

  public final AppCompatTextView emptyView;

  protected MessageViewModel mViewModel;

  /**
   * The Impl passes slots 1, 2 and 3 in this order.
   */
  protected ActMsgsBinding(Object bindingComponent, View root, int pos, LinearLayout content, RecyclerView list,
      AppCompatTextView emptyView) {
    super(bindingComponent, root, pos);
    this.content = content;
    this.list = list;
    this.emptyView = emptyView;
  }
}
