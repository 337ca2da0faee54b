// Stand-in for androidx.databinding.adapters.ImageViewBindingAdapter (databinding-adapters, which no registry serves here), with only the drawable adapter the bindings call.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The android:src binding adapter for a drawable value.
 */
public class ImageViewBindingAdapter {

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
