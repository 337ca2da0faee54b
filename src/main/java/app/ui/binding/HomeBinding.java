/*
 * Builds the home-screen binding from an inflated root. mapBindings fills a 37-slot array: slot 0
 * is the root, and slots 1 to 36 come from the id table. The private constructor reorders those
 * slots into the base class's grouped parameter order, clears the root's tag, tags the root with
 * this binding and calls invalidateAll. mDirtyFlags is changed only under the instance lock.
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is nonzero. setVariable routes variable id 2 to setViewModel.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gartetix.customview.Banner;
import com.android.cts.allbackup.R;
import com.google.android.material.card.MaterialCardView;

import app.home.HomeViewModel;

/**
 * HomeBinding class - DataBinding class for Home.
 */
@SuppressWarnings("unchecked")
public class HomeBinding extends HomeBaseBinding {

  private final RelativeLayout rootLayout;

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * The table covers slots 1 to 36; slot 0, the root RelativeLayout, has no entry.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 10: the banner, then internal storage at 2 to 5 (icon, title, size, progress),
    // then the SD container at 6 followed by its icon, title, size and progress at 7 to 10.
    sViewsWithIds.put(R.id.update_banner, 1);
    sViewsWithIds.put(R.id.ivInternalActHome, 2);
    sViewsWithIds.put(R.id.tvInternalTitleActHome, 3);
    sViewsWithIds.put(R.id.tvInternalStorage, 4);
    sViewsWithIds.put(R.id.pbInternalStorage, 5);
    sViewsWithIds.put(R.id.clSDViewActHome, 6);
    sViewsWithIds.put(R.id.ivSDActHome, 7);
    sViewsWithIds.put(R.id.tvSDTitleActHome, 8);
    sViewsWithIds.put(R.id.tvSdCardStorage, 9);
    sViewsWithIds.put(R.id.pbSdCardStorage, 10);
    // The five cards carry the ids HomeActivity looks up (apps, backup, restore, settings,
    // category); the views inside them keep the names of the fields they fill.
    sViewsWithIds.put(R.id.cardApps, 11);
    // Each card takes five consecutive slots: card, icon card, icon, title, details. For the apps
    // card these are 11 to 15.
    sViewsWithIds.put(R.id.mcvAppsIconRowDashboard, 12);
    sViewsWithIds.put(R.id.ivAppsIconRowDashboard, 13);
    sViewsWithIds.put(R.id.tvAppsTitleRowDashboard, 14);
    sViewsWithIds.put(R.id.tvAppsDetailsRowDashboard, 15);
    // The contacts views follow at 17 to 20, so slot 16 is handed to contactsCard. Likewise slot
    // 21 goes to messagesCard, slot 26 to callLogsCard and slot 31 to calendarCard.
    sViewsWithIds.put(R.id.cardBackup, 16);
    sViewsWithIds.put(R.id.mcvContactsIconRowDashboard, 17);
    sViewsWithIds.put(R.id.ivContactsIconRowDashboard, 18);
    sViewsWithIds.put(R.id.tvContactsTitleRowDashboard, 19);
    sViewsWithIds.put(R.id.tvContactsDetailsRowDashboard, 20);
    sViewsWithIds.put(R.id.cardRestore, 21);
    sViewsWithIds.put(R.id.mcvMessagesIconRowDashboard, 22);
    sViewsWithIds.put(R.id.ivMessagesIconRowDashboard, 23);
    sViewsWithIds.put(R.id.tvMessagesTitleRowDashboard, 24);
    sViewsWithIds.put(R.id.tvMessagesDetailsRowDashboard, 25);
    sViewsWithIds.put(R.id.cardSettings, 26);
    sViewsWithIds.put(R.id.mcvCallLogsIconRowDashboard, 27);
    sViewsWithIds.put(R.id.ivCallLogsIconRowDashboard, 28);
    sViewsWithIds.put(R.id.tvCallLogsTitleRowDashboard, 29);
    sViewsWithIds.put(R.id.tvCallLogsDetailsRowDashboard, 30);
    sViewsWithIds.put(R.id.cardCategory, 31);
    sViewsWithIds.put(R.id.mcvCalendarIconRowDashboard, 32);
    sViewsWithIds.put(R.id.ivCalendarIconRowDashboard, 33);
    sViewsWithIds.put(R.id.tvCalendarTitleRowDashboard, 34);
    sViewsWithIds.put(R.id.tvCalendarDetailsRowDashboard, 35);
    // The ad container takes the last slot, 36, which is why the array below is sized 37.
    sViewsWithIds.put(R.id.ad_container, 36);
  }

  public HomeBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 37,
      sIncludes, sViewsWithIds));
  }

  private HomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base parameter order, not slot order. The first five are slots 11, 31,
    // 26, 16 and 21, giving the apps, calendar, call-log, contacts and messages cards. The text
    // views go details then title per card, e.g. 15 then 14 for apps. The storage texts go size
    // then title: 4 then 3 for internal storage, 9 then 8 for the SD card.
    super(bindingComponent, root, 0
      , (CardView) bindings[11], (CardView) bindings[31]
      , (CardView) bindings[26], (CardView) bindings[16]
      , (CardView) bindings[21], (FrameLayout) bindings[36]
      , (Banner) bindings[1], (ConstraintLayout) bindings[6]
      , (AppCompatImageView) bindings[13], (AppCompatImageView) bindings[33]
      , (AppCompatImageView) bindings[28], (AppCompatImageView) bindings[18]
      , (AppCompatImageView) bindings[2], (AppCompatImageView) bindings[23]
      , (AppCompatImageView) bindings[7], (MaterialCardView) bindings[12]
      , (MaterialCardView) bindings[32], (MaterialCardView) bindings[27]
      , (MaterialCardView) bindings[17], (MaterialCardView) bindings[22]
      , (ProgressBar) bindings[5], (ProgressBar) bindings[10]
      , (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[14]
      , (AppCompatTextView) bindings[35], (AppCompatTextView) bindings[34]
      , (AppCompatTextView) bindings[30], (AppCompatTextView) bindings[29]
      , (AppCompatTextView) bindings[20], (AppCompatTextView) bindings[19]
      , (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[3]
      , (AppCompatTextView) bindings[25], (AppCompatTextView) bindings[24]
      , (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[8]
    );
    // Slot 0 is the root view itself. Its tag is cleared before setRootTag stores this binding on
    // it, so the order of these two calls matters.
    this.rootLayout = ((RelativeLayout) bindings[0]);
    this.rootLayout.setTag(null);
    setRootTag(root);
    // invalidateAll runs last, after every field is assigned and the root is tagged.
    invalidateAll();
  }

  /**
   * Any nonzero value means a rebind is pending; the constructor's invalidateAll replaces the initial
   * -1 with 2.
   */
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
    // Only id 2 is handled; any other id returns false and leaves model as it was.
    if (2 == variableId) {
      setViewModel((HomeViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(HomeViewModel viewModel) {
    // The value goes into the protected field from HomeBaseBinding; nothing in this class reads
    // it.
    this.model = viewModel;
  }
}
