/*
 * Declares a list screen binding with a content layout, a RecyclerView and an empty view, plus a
 * CallLogsViewModel slot for a subclass to fill.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import calllogs.CallLogsViewModel;

public abstract class CallLogsBaseBinding extends ViewDataBinding {

  public final LinearLayout content;

  public final RecyclerView list;

  public final View emptyView;

  /**
   * Protected so that a subclass can store the model.
   */
  protected CallLogsViewModel mViewModel;

  protected CallLogsBaseBinding(Object bindingComponent, View root, int pos, LinearLayout content, RecyclerView list,
      View emptyView) {
    super(bindingComponent, root, pos);
    this.content = content;
    this.list = list;
    this.emptyView = emptyView;
  }
}
