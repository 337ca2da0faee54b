/*
 * Concrete binding for a RelativeLayout root with three mapped children. mapBindings fills a
 * four-slot array from the id table, and the constructor casts the slots and passes them to the
 * base class. invalidateAll then requests the first bind. executeBindings has no expressions, so a
 * pass only resets the dirty flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.android.cts.allbackup.R;

import splash.SplashViewModel;

public class ActSplashBindingImpl extends ActSplashBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final RelativeLayout mRoot;
  private long mDirtyFlags = -1;

  static {
    // Slot 0 is the root, so the three ids use slots 1 to 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llIconSplashAct, 1);
    sViewsWithIds.put(R.id.tvByDevelopedActSplash, 2);
    sViewsWithIds.put(R.id.tvByActSplash, 3);
  }

  public ActSplashBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 4 is the root plus three mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Resetting the flags is the whole bind, since no view reads the model.
      mDirtyFlags = 0;
    }
  }

  private ActSplashBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base order is icon, byText, developedByText, so slot 3 comes before slot 2 here.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[2]
        );
    this.mRoot = (RelativeLayout) bindings[0];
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
    // Id 2 is the view model. Other ids return false.
    if (2 == variableId) {
      setViewModel((SplashViewModel) variable);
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

  /**
   * Only stores the model, with no flag change or rebind.
   */
  public void setViewModel(SplashViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
}
