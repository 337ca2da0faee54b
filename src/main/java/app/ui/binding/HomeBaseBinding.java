/*
 * Holds every view the home screen exposes, plus the HomeViewModel that a subclass stores. The
 * views fall into groups. There are five dashboard cards (apps, calendar, call logs, contacts,
 * messages), each with an icon card, icon, title and details text. An internal-storage group and
 * an SD-card group each have an icon, title, size text and progress bar. Alongside these sit
 * sdContainer, the update banner and the ad container. The constructor forwards the binding
 * component, root and observed-field count to ViewDataBinding and copies its 36 view parameters
 * into final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.gartetix.customview.Banner;
import com.google.android.material.card.MaterialCardView;

import app.home.HomeViewModel;

public abstract class HomeBaseBinding extends ViewDataBinding {
  /**
   * The five outer cards come first, in the same order as the first five constructor parameters:
   * apps, calendar, call logs, contacts, messages.
   */
  @NonNull
  public final CardView appsCard;

  @NonNull
  public final CardView calendarCard;

  @NonNull
  public final CardView callLogsCard;

  @NonNull
  public final CardView contactsCard;

  @NonNull
  public final CardView messagesCard;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final Banner banner;

  @NonNull
  public final ConstraintLayout sdContainer;

  @NonNull
  public final AppCompatImageView appsIcon;

  @NonNull
  public final AppCompatImageView calendarIcon;

  @NonNull
  public final AppCompatImageView callLogsIcon;

  @NonNull
  public final AppCompatImageView contactsIcon;

  @NonNull
  public final AppCompatImageView internalIcon;

  @NonNull
  public final AppCompatImageView messagesIcon;

  @NonNull
  public final AppCompatImageView sdIcon;

  /**
   * Icon cards are MaterialCardView while the outer cards are CardView, so the subclass's casts
   * must keep the two kinds apart.
   */
  @NonNull
  public final MaterialCardView appsIconCard;

  @NonNull
  public final MaterialCardView calendarIconCard;

  @NonNull
  public final MaterialCardView callLogsIconCard;

  @NonNull
  public final MaterialCardView contactsIconCard;

  @NonNull
  public final MaterialCardView messagesIconCard;

  /**
   * The only two ProgressBar fields, one for internal storage and one for the SD card; they follow
   * the icons in the parameter list.
   */
  @NonNull
  public final ProgressBar internalProgress;

  @NonNull
  public final ProgressBar sdProgress;

  /**
   * Text fields come in pairs per group: details before title for each dashboard card, and size
   * before title for each storage group, in this sequence: apps, calendar, call logs, contacts,
   * internal, messages, SD.
   */
  @NonNull
  public final AppCompatTextView appsDetails;

  @NonNull
  public final AppCompatTextView appsTitle;

  @NonNull
  public final AppCompatTextView calendarDetails;

  @NonNull
  public final AppCompatTextView calendarTitle;

  @NonNull
  public final AppCompatTextView callLogsDetails;

  @NonNull
  public final AppCompatTextView callLogsTitle;

  @NonNull
  public final AppCompatTextView contactsDetails;

  @NonNull
  public final AppCompatTextView contactsTitle;

  @NonNull
  public final AppCompatTextView internalSize;

  @NonNull
  public final AppCompatTextView internalTitle;

  @NonNull
  public final AppCompatTextView messagesDetails;

  @NonNull
  public final AppCompatTextView messagesTitle;

  @NonNull
  public final AppCompatTextView sdSize;

  @NonNull
  public final AppCompatTextView sdTitle;

  /**
   * Protected, so it is visible to subclasses and to classes in this package; HomeBinding assigns
   * it in setViewModel.
   */
  protected HomeViewModel model;

  /**
   * The 36 views are taken by position. Long runs share a type, including fourteen
   * AppCompatTextView parameters in a row, so the compiler cannot catch a swapped argument. The
   * subclass call must follow this order exactly.
   */
  protected HomeBaseBinding(Object bindingComponent, View root, int localFieldCount,
      CardView appsCard, CardView calendarCard, CardView callLogsCard, CardView contactsCard,
      CardView messagesCard, FrameLayout adContainer, Banner banner,
      ConstraintLayout sdContainer, AppCompatImageView appsIcon, AppCompatImageView calendarIcon,
      AppCompatImageView callLogsIcon, AppCompatImageView contactsIcon,
      AppCompatImageView internalIcon, AppCompatImageView messagesIcon, AppCompatImageView sdIcon,
      MaterialCardView appsIconCard, MaterialCardView calendarIconCard,
      MaterialCardView callLogsIconCard, MaterialCardView contactsIconCard,
      MaterialCardView messagesIconCard, ProgressBar internalProgress, ProgressBar sdProgress,
      AppCompatTextView appsDetails, AppCompatTextView appsTitle,
      AppCompatTextView calendarDetails, AppCompatTextView calendarTitle,
      AppCompatTextView callLogsDetails, AppCompatTextView callLogsTitle,
      AppCompatTextView contactsDetails, AppCompatTextView contactsTitle,
      AppCompatTextView internalSize, AppCompatTextView internalTitle,
      AppCompatTextView messagesDetails, AppCompatTextView messagesTitle,
      AppCompatTextView sdSize, AppCompatTextView sdTitle) {
    super(bindingComponent, root, localFieldCount);
    this.appsCard = appsCard;
    this.calendarCard = calendarCard;
    this.callLogsCard = callLogsCard;
    this.contactsCard = contactsCard;
    this.messagesCard = messagesCard;
    this.adContainer = adContainer;
    this.banner = banner;
    this.sdContainer = sdContainer;
    this.appsIcon = appsIcon;
    this.calendarIcon = calendarIcon;
    this.callLogsIcon = callLogsIcon;
    this.contactsIcon = contactsIcon;
    this.internalIcon = internalIcon;
    this.messagesIcon = messagesIcon;
    this.sdIcon = sdIcon;
    this.appsIconCard = appsIconCard;
    this.calendarIconCard = calendarIconCard;
    this.callLogsIconCard = callLogsIconCard;
    this.contactsIconCard = contactsIconCard;
    this.messagesIconCard = messagesIconCard;
    this.internalProgress = internalProgress;
    this.sdProgress = sdProgress;
    this.appsDetails = appsDetails;
    this.appsTitle = appsTitle;
    this.calendarDetails = calendarDetails;
    this.calendarTitle = calendarTitle;
    this.callLogsDetails = callLogsDetails;
    this.callLogsTitle = callLogsTitle;
    this.contactsDetails = contactsDetails;
    this.contactsTitle = contactsTitle;
    this.internalSize = internalSize;
    this.internalTitle = internalTitle;
    this.messagesDetails = messagesDetails;
    this.messagesTitle = messagesTitle;
    this.sdSize = sdSize;
    this.sdTitle = sdTitle;
  }

}
