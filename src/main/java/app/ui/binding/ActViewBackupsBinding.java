/*
 * Declares a binding whose single exposed view is a RecyclerView, plus a ViewBackupViewModel slot.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ui.backup.ViewBackupViewModel;

public abstract class ActViewBackupsBinding extends ViewDataBinding {

  public final RecyclerView list;

  /**
   * Filled by setViewModel on the implementation. No expression reads it.
   */
  protected ViewBackupViewModel mViewModel;

  protected ActViewBackupsBinding(Object bindingComponent, View root, int pos, RecyclerView list) {
    super(bindingComponent, root, pos);
    this.list = list;
  }
}
