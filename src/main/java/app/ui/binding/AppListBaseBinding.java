/*
 * Holds the two views of the app-list screen, an ad container and a RecyclerView, plus the
 * AppsViewModel that a subclass stores. The constructor passes the binding component, root and
 * observed-field count to ViewDataBinding and keeps the given views as final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ui.applications.AppsViewModel;

public abstract class AppListBaseBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout adContainer;

    @NonNull
    public final RecyclerView appList;

    protected AppsViewModel model;

    protected AppListBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                 RelativeLayout adContainer, RecyclerView appList) {
        super(bindingComponent, root, localFieldCount);
        this.adContainer = adContainer;
        this.appList = appList;
    }

}
