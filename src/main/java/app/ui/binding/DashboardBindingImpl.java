/*
 * Supplies the views for the dashboard binding. A static table maps 31 view ids to slots 1–31, and
 * slot 0 is the root RelativeLayout. The constructor maps the inflated layout into a 32-entry
 * array, passes the slots to the base class in its parameter order, clears the root tag and
 * invalidates. Binding itself does nothing here: setItem only stores the model, and
 * executeBindings only clears the dirty flags, so no view content is written by this class.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.cts.allbackup.R;
import com.google.android.material.card.MaterialCardView;

import app.backup.events.InnerHomeViewModel;

public class DashboardBindingImpl extends DashboardBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots come in groups of five per card in the order backup, restore, list, view backup,
     * cloud, delete: card, icon card, icon, title, details. For example, slots 1–5 are the backup
     * card. Slot 31 is the ad container.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.CVBackupActInnerHome, 1);
        sViewsWithIds.put(R.id.mcvBackupIconRowDashboard, 2);
        sViewsWithIds.put(R.id.ivBackupIconRowDashboard, 3);
        sViewsWithIds.put(R.id.tvBackupTitleRowDashboard, 4);
        sViewsWithIds.put(R.id.tvBackupDetailsRowDashboard, 5);
        sViewsWithIds.put(R.id.CVRestoreActInnerHome, 6);
        sViewsWithIds.put(R.id.mcvRestoreIconRowDashboard, 7);
        sViewsWithIds.put(R.id.ivRestoreIconRowDashboard, 8);
        sViewsWithIds.put(R.id.tvRestoreTitleRowDashboard, 9);
        sViewsWithIds.put(R.id.tvRestoreDetailsRowDashboard, 10);
        sViewsWithIds.put(R.id.CVListDataActInnerHome, 11);
        sViewsWithIds.put(R.id.mcvListIconRowDashboard, 12);
        sViewsWithIds.put(R.id.ivListIconRowDashboard, 13);
        sViewsWithIds.put(R.id.tvListTitleRowDashboard, 14);
        sViewsWithIds.put(R.id.tvListDetailsRowDashboard, 15);
        sViewsWithIds.put(R.id.CVViewBackupActInnerHome, 16);
        sViewsWithIds.put(R.id.mcvViewBackupIconRowDashboard, 17);
        sViewsWithIds.put(R.id.ivViewBackupIconRowDashboard, 18);
        sViewsWithIds.put(R.id.tvViewBackupTitleRowDashboard, 19);
        sViewsWithIds.put(R.id.tvViewBackupDetailsRowDashboard, 20);
        sViewsWithIds.put(R.id.CVCloudActInnerHome, 21);
        sViewsWithIds.put(R.id.mcvCloudIconRowDashboard, 22);
        sViewsWithIds.put(R.id.ivCloudIconRowDashboard, 23);
        sViewsWithIds.put(R.id.tvCloudTitleRowDashboard, 24);
        sViewsWithIds.put(R.id.tvCloudDetailsRowDashboard, 25);
        sViewsWithIds.put(R.id.CVDeleteActInnerHome, 26);
        sViewsWithIds.put(R.id.mcvDeleteIconRowDashboard, 27);
        sViewsWithIds.put(R.id.ivDeleteIconRowDashboard, 28);
        sViewsWithIds.put(R.id.tvDeleteTitleRowDashboard, 29);
        sViewsWithIds.put(R.id.tvDeleteDetailsRowDashboard, 30);
        sViewsWithIds.put(R.id.adContainerActInnerHome, 31);
    }

    // views
    private final RelativeLayout rootLayout;

    /**
     * Set to 2 by the constructor's invalidateAll; only executeBindings resets it to 0.
     */
    private long dirtyFlags = -1;

    public DashboardBindingImpl(DataBindingComponent bindingComponent,
                                View root) {
        // 32 slots: index 0 for the root layout plus 31 id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }

    private DashboardBindingImpl(DataBindingComponent bindingComponent,
                                 View root, Object[] bindings) {
        // Card arguments are not in slot order: backup 1, cloud 21, delete 26, list 11, restore 6,
        // view backup 16. The icons, icon cards and texts follow the same card order. Each details
        // text comes from the slot just after its title (for example details 5, title 4).
        super(bindingComponent, root, 0, (CardView) bindings[1], (CardView) bindings[21], (CardView) bindings[26], (CardView) bindings[11], (CardView) bindings[6], (CardView) bindings[16], (FrameLayout) bindings[31], (AppCompatImageView) bindings[3], (AppCompatImageView) bindings[23], (AppCompatImageView) bindings[28], (AppCompatImageView) bindings[13], (AppCompatImageView) bindings[8], (AppCompatImageView) bindings[18], (MaterialCardView) bindings[2], (MaterialCardView) bindings[22], (MaterialCardView) bindings[27], (MaterialCardView) bindings[12], (MaterialCardView) bindings[7], (MaterialCardView) bindings[17], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[25], (AppCompatTextView) bindings[24], (AppCompatTextView) bindings[30], (AppCompatTextView) bindings[29], (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[20], (AppCompatTextView) bindings[19]);
        // initialize views
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // initialize
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int _i, Object variable) {
        boolean variableSet = true;
        // The item here uses variable id 2, not 1 as in the row bindings; any other id returns
        // false.
        if (2 == _i) {
            setItem((InnerHomeViewModel) variable);
            return true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model only. No dirty bit, property notification or rebind follows.
     */
    public void setItem(InnerHomeViewModel Item) {
        this.item = Item;
    }

    @Override
    protected void executeBindings() {
        // Clears the pending flags so that hasPendingBindings returns false; no view is changed.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
