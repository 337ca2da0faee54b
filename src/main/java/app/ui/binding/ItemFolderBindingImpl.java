/*
 * Keeps the folder row views in step with a FileEntry. setItem stores the entry, sets dirty bit 1
 * and requests a rebind. invalidateAll sets bit 2, and the constructor calls it, so the first bind
 * happens. executeBindings takes the flags under the lock, then reads the entry once, computes the
 * icon and both texts, and writes them to the views. All views are found through layout binding
 * tags rather than ids.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.android.cts.allbackup.R;

import app.model.FileEntry;

/**
 * Binds one folder row: the icon depends on getType(), the title shows getName() and the subtitle shows getNumber().
 */
public class ItemFolderBindingImpl extends ItemFolderBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final RelativeLayout mRoot;
  /**
   * -1 sets both bits tested by mask 0x3, so a bind before setItem still writes the views from a
   * null item.
   */
  private long mDirtyFlags = -1;

  static {
    // No view is looked up by id. mapBindings finds every slot from the binding tags.
    sViewsWithIds = null;
  }

  public ItemFolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 4 slots: the root, the icon and the two text views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing under the lock means a setItem that arrives during this pass sets a
    // fresh bit and gets its own rebind.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once into a local, so every view in this pass comes from the same entry.
    FileEntry item = mItem;
    java.lang.String itemType = null;
    boolean itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack = false;
    android.graphics.drawable.Drawable itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFolder = null;
    java.lang.String itemNumber = null;
    java.lang.String itemName = null;

    // Bit 1 (setItem) or bit 2 (invalidateAll). With flags 0 nothing is written and the views keep
    // their last values.
    if ((dirtyFlags & 0x3L) != 0) {

      // With a null item the three strings stay null. The title and subtitle are then set to null
      // and the icon becomes ic_folder.
      if (item != null) {
        // read item.getType()
        itemType = item.getType();
        // read item.getNumber()
        itemNumber = item.getNumber();
        // read item.getName()
        itemName = item.getName();
      }

      // A null item or a null getType() counts as not back, so the icon falls back to ic_folder.
      if (itemType != null) {
        // read item.getType().equals(icon.getResources().getString(R.string.back))
        itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack = itemType.equals(icon.getResources().getString(R.string.back));
      }
      if ((dirtyFlags & 0x3L) != 0) {
        if (itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack) {
          dirtyFlags |= 0x8L;
        }
        else {
          dirtyFlags |= 0x4L;
        }
      }

      // The comparison uses the icon view's resources, so it matches the back string for the
      // current locale. For example, if getType() equals that string the icon is ic_folder_back,
      // and a type such as the folder string gives ic_folder.
      itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFolder = androidx.appcompat.content.res.AppCompatResources.getDrawable(icon.getContext(), itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack ? R.drawable.ic_folder_back : R.drawable.ic_folder);
    }
    // Shares the 0x3 test above, so the views are written only when the values were just computed.
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFolder);
      // The title shows getName() and the subtitle shows getNumber(), in the same order as the
      // class comment.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemName);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemNumber);
    }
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
    // Id 1 is the item. Other ids return false, and a value that is not a FileEntry fails the
    // cast.
    if (1 == variableId) {
      setItem((FileEntry) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(FileEntry Item) {
    // Stored before the flag is set, so the rebind this call schedules reads the new entry.
    this.mItem = Item;
    synchronized (this) {
      // Bit 1 marks the item as changed, so the next executeBindings() rebinds all three views.
      mDirtyFlags |= 1;
    }
    // Tells observers of this binding that property 1 changed.
    notifyPropertyChanged(1);
    // Schedules executeBindings, which sees bit 1 and rebinds all three views.
    super.requestRebind();
  }

  /**
   * Assigns instead of OR-ing, but bit 2 alone passes the 0x3 test, so every view is still
   * recomputed.
   */
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  private ItemFolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The slots are tag indices: icon is 1, title is 3 and subtitle is 2.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[2]
        );
    // Clears the binding tags mapBindings read, and the same is done for the root, title and
    // subtitle.
    this.icon.setTag(null);
    this.mRoot = (RelativeLayout) bindings[0];
    this.mRoot.setTag(null);
    this.title.setTag(null);
    this.subtitle.setTag(null);
    setRootTag(root);
    // Requests the first bind, which writes the views even if setItem is never called.
    invalidateAll();
  }
}
