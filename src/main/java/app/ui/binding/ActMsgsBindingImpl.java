package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;

import app.message.MessageViewModel;

/**
 * Binds the message list screen. Views are only looked up by id, and nothing is bound from
 * variables.
 */
public class ActMsgsBindingImpl extends ActMsgsBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final LinearLayout mRoot;
  private long mDirtyFlags = -1;

  static {
    // Slot 0 is the root, so three ids need four slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llMsglist, 1);
    sViewsWithIds.put(R.id.rvMsgs, 2);
    sViewsWithIds.put(R.id.tvMsgEmpty, 3);
  }

  public ActMsgsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // There are no bound expressions, so a pass only clears the flags.
      mDirtyFlags = 0;
    }
  }

  private ActMsgsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (RecyclerView) bindings[2]
        , (AppCompatTextView) bindings[3]
        );
    this.mRoot = (LinearLayout) bindings[0];
    this.mRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 2 is accepted. Any other id returns false.
    if (2 == variableId) {
      setViewModel((MessageViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  public void setViewModel(MessageViewModel ViewModel) {
    // This stores the model only. No dirty bit is set, so no view refresh follows.
    this.mViewModel = ViewModel;
  }
}
