/*
 * Builds the delete-file binding from an inflated root. mapBindings fills a seven-slot array, with
 * slot 0 for the root and slots 1 to 6 from the id table. The private constructor casts each slot
 * to the base parameter it feeds, clears the root's tag and sets this binding as the root tag. It
 * then calls invalidateAll. After that, the pending flag changes only through invalidateAll, which
 * sets it, and executeBindings, which clears it, both under the instance lock. setVariable accepts
 * variable id 2 as the BrowseViewModel.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;
import com.google.android.material.button.MaterialButton;

import app.browse.BrowseViewModel;

/**
 * DeleteFileBinding class - DataBinding class for DeleteFile.
 */
@SuppressWarnings({"unchecked", "SuspiciousNameCombination"})
public class DeleteFileBinding extends DeleteFileBaseBinding {

    private final LinearLayout rootLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Slot assignments: permission view 1, path text 2, file list 3, cancel button 4, delete
    // button 5, ad unit 6.
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.viewPermissionActDeleteFile, 1);
        sViewsWithIds.put(R.id.tvCurrentPath, 2);
        sViewsWithIds.put(R.id.rvDeletedFiles, 3);
        sViewsWithIds.put(R.id.mbCancelActDeleteFile, 4);
        sViewsWithIds.put(R.id.mbDeleteActDeleteFile, 5);
        sViewsWithIds.put(R.id.adUnitInDeleteFileLayout, 6);
    }

    public DeleteFileBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the slot count, one past the highest slot, 6. Adding an id entry means raising this
        // number, or mapBindings has no slot for the new view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7,
                sIncludes, sViewsWithIds));
    }

    private DeleteFileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is the cancel button and slot 5 the delete button. Both cast to MaterialButton,
        // so exchanging them would raise no error and would reverse the two fields.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[6], (MaterialButton) bindings[4]
                , (MaterialButton) bindings[5], (RecyclerView) bindings[3]
                , (AppCompatTextView) bindings[2], (View) bindings[1]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll comes last so the requested rebind sees every field assigned and the root
        // already tagged.
        invalidateAll();
    }

    // Any nonzero value means a rebind is pending; the constructor's invalidateAll replaces the
    // initial -1 with 2.
    private long mDirtyFlags = -1L;

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids other than 2 return false without touching model; a non-BrowseViewModel value for id
        // 2 fails the cast.
        if (2 == variableId) {
            setViewModel((BrowseViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(BrowseViewModel viewModel) {
        model = viewModel;
    }
}
