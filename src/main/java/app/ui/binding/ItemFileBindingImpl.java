package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.contacts.AppUtils;

import com.android.cts.allbackup.R;

import app.model.FileEntry;

/**
 * Binds one file row. If getType() equals the back string, the row gets ic_folder_back and the space
 * text. If it equals the folder string, it gets ic_folder and the space text. Otherwise it gets
 * ic_file and a date formatted from getTimestamp().
 */
public class ItemFileBindingImpl extends ItemFileBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  private final RelativeLayout mRoot;
  private long mDirtyFlags = -1;

  static {
    // This is null because all five slots are tagged views and none is looked up by id.
    sViewsWithIds = null;
  }

  public ItemFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Five slots: the root at 0, then icon, detail, subtitle and title at 1 to 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    // The flags are copied and cleared under the lock, so a setItem during this pass sets bits for
    // the next pass.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    FileEntry item = mItem;
    java.lang.String itemNumber = null;
    boolean itemIdEqualsIconAndroidStringBack = false;
    boolean itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack = false;
    boolean itemIdEqualsIconAndroidStringFolderItemTitleAndroidStringFolder = false;
    java.lang.String itemName = null;
    android.graphics.drawable.Drawable itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFile = null;
    java.lang.String titleText = null;
    boolean itemIdEqualsIconAndroidStringFolder = false;
    java.lang.String date = null;

    // 0x1 means the item was set and 0x2 means a full invalidate. 0x4/0x8 pick the icon for
    // not-back/back, 0x100/0x200 the title for not-back/back, 0x10/0x20 the title for date/folder,
    // and 0x40/0x80 the icon for file/folder.
    if ((dirtyFlags & 0x3L) != 0) {

      // With a null item every string stays null, so all comparisons are false: the icon is
      // ic_file and the title is formatted from safeUnbox(null).
      if (item != null) {
        // read item.getNumber()
        itemNumber = item.getNumber();
        // read item.getName()
        itemName = item.getName();
        // read item.getType()
        date = item.getType();
      }

      // Here date holds getType(). Later it is overwritten with the title text, so every comparison on
      // it must run before that.
      if (date != null) {
        // read item.getType().equals(icon.getResources().getString(R.string.back))
        itemIdEqualsIconAndroidStringBack = date.equals(icon.getResources().getString(R.string.back));
        // read item.getType().equals(title.getResources().getString(R.string.back))
        itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack = date.equals(title.getResources().getString(R.string.back));
      }
      if ((dirtyFlags & 0x3L) != 0) {
        if (itemIdEqualsIconAndroidStringBack) {
          dirtyFlags |= 0x8L;
        }
        else {
          dirtyFlags |= 0x4L;
        }
      }
      if ((dirtyFlags & 0x3L) != 0) {
        if (itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack) {
          dirtyFlags |= 0x200L;
        }
        else {
          dirtyFlags |= 0x100L;
        }
      }
    }

    // The folder test for the title runs only when getType() is not the back string.
    if ((dirtyFlags & 0x100L) != 0) {

      if (date != null) {
        // read item.getType().equals(title.getResources().getString(R.string.folder))
        itemIdEqualsIconAndroidStringFolderItemTitleAndroidStringFolder = date.equals(title.getResources().getString(R.string.folder));
      }
      if ((dirtyFlags & 0x100L) != 0) {
        if (itemIdEqualsIconAndroidStringFolderItemTitleAndroidStringFolder) {
          dirtyFlags |= 0x20L;
        }
        else {
          dirtyFlags |= 0x10L;
        }
      }
    }

    if ((dirtyFlags & 0x4L) != 0) {

      if (date != null) {
        // read item.getType().equals(icon.getResources().getString(R.string.folder))
        itemIdEqualsIconAndroidStringFolder = date.equals(icon.getResources().getString(R.string.folder));
      }
      if ((dirtyFlags & 0x4L) != 0) {
        if (itemIdEqualsIconAndroidStringFolder) {
          dirtyFlags |= 0x80L;
        }
        else {
          dirtyFlags |= 0x40L;
        }
      }

      // This is the icon for the non-back case, reached only through 0x4.
      itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFile = androidx.appcompat.content.res.AppCompatResources.getDrawable(icon.getContext(), itemIdEqualsIconAndroidStringFolder ? R.drawable.ic_folder : R.drawable.ic_file);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // A back row replaces the drawable chosen above with ic_folder_back.
      itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFile = itemIdEqualsIconAndroidStringBack ? androidx.appcompat.content.res.AppCompatResources.getDrawable(icon.getContext(), R.drawable.ic_folder_back) : itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFile;
    }
    if ((dirtyFlags & 0x10L) != 0) {

      // read item != null ? item.getTimestamp() : null
      // read safeUnbox(item != null ? item.getTimestamp() : null)
      date = AppUtils.formatDate(ViewDataBinding.safeUnbox((item != null ? item.getTimestamp() : null)));
    }
    if ((dirtyFlags & 0x100L) != 0) {

      if (itemIdEqualsIconAndroidStringFolderItemTitleAndroidStringFolder) {
          // read title.getResources().getString(R.string.space)
          date = title.getResources().getString(R.string.space);
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // Back rows show the space string. Other rows show date, which is the formatted date or, for
      // folders, the space string.
      if (itemIdEqualsIconAndroidStringBackItemTitleAndroidStringBack) {
          // read title.getResources().getString(R.string.space)
          titleText = title.getResources().getString(R.string.space);
      }
      else {
          titleText = date;
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, itemIdEqualsIconAndroidStringBackIntegerIconAndroidRDrawableIcFolderBackIconAndroidRDrawableIcFile);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleText);
      // Subtitle shows getName() and detail shows getNumber(). Both are null when the item is null.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemName);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detail, itemNumber);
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
    if (1 == variableId) {
      setItem((FileEntry) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(FileEntry Item) {
    this.mItem = Item;
    synchronized (this) {
      // Bit 1 marks the item as changed, so the next executeBindings() recomputes all four views.
      mDirtyFlags |= 1;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  public void invalidateAll() {
    synchronized (this) {
      // This assigns rather than ORs. Pending bits are replaced by 2, which still passes every 0x3
      // test.
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  private ItemFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are 1 icon, 4 title, 3 subtitle and 2 detail, in the parent's parameter order.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[2]
        );
    this.icon.setTag(null);
    this.mRoot = (RelativeLayout) bindings[0];
    this.mRoot.setTag(null);
    this.title.setTag(null);
    this.subtitle.setTag(null);
    this.detail.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
