/*
 * Builds the app-list binding from an inflated root view. mapBindings walks the view tree into a
 * three-slot array, and the private constructor casts the slots into the base fields. Its last
 * step, invalidateAll, marks a rebind pending. mDirtyFlags is read and written only under the
 * instance lock: executeBindings clears it and hasPendingBindings tests it. setVariable sends
 * variable id 2 to setViewModel.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.allbackup.R;

import ui.applications.AppsViewModel;

/**
 * AppListBinding class - DataBinding class for AppsList.
 */
@SuppressWarnings({"unchecked", "SuspiciousNameCombination"})
public class AppListBinding extends AppListBaseBinding {

    private final LinearLayout rootLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // Maps layout ids to slots in the bindings array: the RecyclerView goes to slot 1 and the ad
    // container to slot 2; slot 0 has no entry and holds the root view itself.
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rvListFragAppList, 1);
        sViewsWithIds.put(R.id.ad_container, 2);
    }

    public AppListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }

    private AppListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is not parameter order: slot 2 becomes adContainer and slot 1 becomes
        // appList. A view of another type in either slot fails the cast with ClassCastException
        // during construction.
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[2], (RecyclerView) bindings[1]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        // The root's tag is cleared before setRootTag runs, so the root ends up tagged with this
        // binding and not with the tag mapBindings read.
        this.rootLayout.setTag(null);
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
        // Any id other than 2 returns false and leaves the model unchanged; a value of the wrong
        // class for id 2 fails the cast.
        if (2 == variableId) {
            setViewModel((AppsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(AppsViewModel viewModel) {
        model = viewModel;
    }
}
