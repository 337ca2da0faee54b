/*
 * Declares an image view and two text views of a splash layout, plus a SplashViewModel slot that
 * the implementation fills.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import splash.SplashViewModel;

public abstract class ActSplashBinding extends ViewDataBinding {

  public final AppCompatImageView icon;

  public final AppCompatTextView byText;

  public final AppCompatTextView developedByText;

  /**
   * Set by setViewModel on the implementation. No binding expression reads it.
   */
  protected SplashViewModel mViewModel;

  /**
   * The implementation passes byText from slot 3 and developedByText from slot 2.
   */
  protected ActSplashBinding(Object bindingComponent, View root, int pos, AppCompatImageView icon, AppCompatTextView byText,
      AppCompatTextView developedByText) {
    super(bindingComponent, root, pos);
    this.icon = icon;
    this.byText = byText;
    this.developedByText = developedByText;
  }
}
