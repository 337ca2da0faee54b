/*
 * Keeps six views of the backup-success screen in public final fields, plus a DriveViewModel slot,
 * for a subclass that builds it through the protected constructor. The constructor hands the
 * binding component, root view and local field count to ViewDataBinding, then assigns each view
 * once, so the fields can be read later without any lookup.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.material.button.MaterialButton;

import app.drive.DriveViewModel;

/**
 * Base binding for the backup-success screen. It has no setter for item, which starts null. The view
 * arguments are stored in the order they are passed.
 */
public abstract class ActBackupSuccessBaseBinding extends ViewDataBinding {
    public final CardView driveCard;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final NativeExpressAdView adView;
    public final AppCompatTextView filePathText;
    public final AppCompatTextView titleText;

    protected DriveViewModel item = null;

    /**
     * _localFieldCount goes straight to ViewDataBinding. None of the six views is checked here, so
     * a null argument stays null in its field.
     */
    protected ActBackupSuccessBaseBinding(Object _bindingComponent,
                        View _root, int _localFieldCount, CardView driveCard, MaterialButton primaryButton, MaterialButton secondaryButton, NativeExpressAdView adView, AppCompatTextView filePathText, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.driveCard = driveCard;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.adView = adView;
        this.filePathText = filePathText;
        this.titleText = titleText;
    }
}
