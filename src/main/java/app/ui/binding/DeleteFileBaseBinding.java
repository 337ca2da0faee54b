/*
 * Holds the delete-file screen's views (ad container, cancel and delete buttons, file list,
 * current-path text and permission view) and the BrowseViewModel that a subclass stores. The
 * constructor forwards the binding component, root and observed-field count to ViewDataBinding,
 * then assigns each view to its final field in parameter order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.browse.BrowseViewModel;

public abstract class DeleteFileBaseBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialButton deleteButton;

    @NonNull
    public final RecyclerView fileList;

    @NonNull
    public final AppCompatTextView pathText;

    @NonNull
    public final View permissionView;

    protected BrowseViewModel model;

    /**
     * The subclass must pass views in exactly this order. cancelButton and deleteButton share the
     * MaterialButton type, so swapping them would compile and quietly bind each field to the other
     * button.
     */
    protected DeleteFileBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                    FrameLayout adContainer, MaterialButton cancelButton,
                                    MaterialButton deleteButton, RecyclerView fileList,
                                    AppCompatTextView pathText, View permissionView) {
        super(bindingComponent, root, localFieldCount);
        this.adContainer = adContainer;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
        this.fileList = fileList;
        this.pathText = pathText;
        this.permissionView = permissionView;
    }

}
