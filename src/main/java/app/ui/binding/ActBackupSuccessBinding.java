/*
 * Binds a layout whose RelativeLayout root holds two text views, a native ad view, a card and two
 * buttons. The static id table tells mapBindings which array slot each child goes into, and the
 * private constructor casts those slots and passes them to the base class. invalidateAll then
 * requests the first bind. No expression reads the view model, so a bind only clears the dirty
 * flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.drive.DriveViewModel;

import com.android.cts.allbackup.R;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.material.button.MaterialButton;

public class ActBackupSuccessBinding extends ActBackupSuccessBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final RelativeLayout mRoot;
  /**
   * Starts with every bit set, so hasPendingBindings is true even before the first bind.
   */
  private long mDirtyFlags = -1;

  static {
    // Slots start at 1 because the constructor reads the root from slot 0.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvBackupTitleActBackupSuccess, 1);
    sViewsWithIds.put(R.id.tvFilePath, 2);
    sViewsWithIds.put(R.id.nativeAdView, 3);
    sViewsWithIds.put(R.id.cvGDriveActBackupSuccess, 4);
    sViewsWithIds.put(R.id.btnDone, 5);
    sViewsWithIds.put(R.id.btnShare, 6);
  }

  public ActBackupSuccessBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // The count 7 covers the root plus the six ids above, so adding an id needs both a table entry
    // and a larger count.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  private ActBackupSuccessBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the slot in sViewsWithIds, for example the card at 4 and the two
    // buttons at 5 and 6. A mismatch fails with ClassCastException.
    super(bindingComponent, root, 0
        , (CardView) bindings[4]
        , (MaterialButton) bindings[5]
        , (MaterialButton) bindings[6]
        , (NativeExpressAdView) bindings[3]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[1]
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
    // Id 2 is the view-model variable. Any other id returns false, so the caller learns that this
    // layout lacks it.
    if (2 == variableId) {
      setViewModel((DriveViewModel) variable);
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
   * Stores into the base field item without touching the flags, because executeBindings reads
   * nothing from the model.
   */
  public void setViewModel(DriveViewModel ViewModel) {
    this.item = ViewModel;
  }
}
