package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.material.button.MaterialButton;

import app.drive.DriveViewModel;

/**
 * Base binding for the ad card layout. It declares no setter for item, which starts null. The view
 * arguments are stored in the order they are passed.
 */
public abstract class AdBinding extends ViewDataBinding {
    public final CardView adCard;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final NativeExpressAdView adView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView bodyText;

    protected DriveViewModel item = null;

    protected AdBinding(Object _bindingComponent,
                        View _root, int _localFieldCount, CardView adCard, MaterialButton primaryButton, MaterialButton secondaryButton, NativeExpressAdView adView, AppCompatTextView titleText, AppCompatTextView bodyText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adCard = adCard;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.adView = adView;
        this.titleText = titleText;
        this.bodyText = bodyText;
    }
}
