/*
 * Builds the call-log screen binding from an inflated root. mapBindings fills five slots. Slots 3
 * and 4 come from the id table, while slots 0, 1 and 2 have no id entry and are found through
 * their binding tags. The constructor hands slots 2, 4 and 3 to the base constructor and keeps
 * slots 0 and 1 as private layouts. It then clears the tags of those three tag-found views and
 * calls invalidateAll. setVariable stores the model for variable id 2 in mViewModel.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;

import calllogs.CallLogsViewModel;

/**
 * CallLogsBinding class - DataBinding class for CallLogs.
 */
@SuppressWarnings({"unchecked", "SuspiciousNameCombination"})
public class CallLogsBinding extends CallLogsBaseBinding {

    private final LinearLayout rootLayout;
    // Slot 1 of the bindings array; it is held here so its binding tag can be cleared.
    private final LinearLayout listLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Only the empty-state text (slot 3) and the RecyclerView (slot 4) are located by id; slots 0
    // to 2 rely on their tags.
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvCallLogEmpty, 3);
        sViewsWithIds.put(R.id.rv, 4);
    }

    public CallLogsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,
                sIncludes, sViewsWithIds));
    }

    private CallLogsBinding(DataBindingComponent bindingComponent, View root,
                            Object[] bindings) {
        // Arguments go as slot 2, then 4, then 3, so the RecyclerView precedes the empty-state
        // view in the base parameter list.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[2], (RecyclerView) bindings[4]
                , (View) bindings[3]);
        // The tags on content and the two private layouts are cleared so these views no longer
        // carry the tags mapBindings used to find them.
        this.content.setTag(null);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.listLayout = ((LinearLayout) bindings[1]);
        this.listLayout.setTag(null);
        setRootTag(root);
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
        // For id 2 the value is stored in mViewModel, unlike the sibling bindings that use a field
        // named model; other ids return false.
        if (2 == variableId) {
            setViewModel((CallLogsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(CallLogsViewModel ViewModel) {
        mViewModel = ViewModel;
    }
}
