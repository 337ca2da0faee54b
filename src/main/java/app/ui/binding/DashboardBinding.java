/*
 * Abstract data binding for a dashboard screen with six action cards (backup, restore, list, view
 * backup, cloud, delete) and an ad container. Each card has the same set of parts: an outer
 * CardView, a MaterialCardView around its icon, the icon, a title text and a details text. The
 * class stores these views as public final fields, passed in through the constructor by the
 * subclass. It also keeps an InnerHomeViewModel field that the subclass fills in. No behaviour is
 * defined here beyond storing references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import app.backup.events.InnerHomeViewModel;

/**
 * Fields are grouped by kind rather than by card, so finding one card's parts means looking up its
 * name in each group.
 */
public abstract class DashboardBinding extends ViewDataBinding {
    public final CardView backupCard;
    public final CardView cloudCard;
    public final CardView deleteCard;
    public final CardView listCard;
    public final CardView restoreCard;
    public final CardView viewBackupCard;
    public final FrameLayout adContainer;
    public final AppCompatImageView backupIcon;
    public final AppCompatImageView cloudIcon;
    public final AppCompatImageView deleteIcon;
    public final AppCompatImageView listIcon;
    public final AppCompatImageView restoreIcon;
    public final AppCompatImageView viewBackupIcon;
    public final MaterialCardView backupIconCard;
    public final MaterialCardView cloudIconCard;
    public final MaterialCardView deleteIconCard;
    public final MaterialCardView listIconCard;
    public final MaterialCardView restoreIconCard;
    public final MaterialCardView viewBackupIconCard;
    public final AppCompatTextView backupDetailsText;
    public final AppCompatTextView backupTitleText;
    public final AppCompatTextView cloudDetailsText;
    public final AppCompatTextView cloudTitleText;
    public final AppCompatTextView deleteDetailsText;
    public final AppCompatTextView deleteTitleText;
    public final AppCompatTextView listDetailsText;
    public final AppCompatTextView listTitleText;
    public final AppCompatTextView restoreDetailsText;
    public final AppCompatTextView restoreTitleText;
    public final AppCompatTextView viewBackupDetailsText;
    public final AppCompatTextView viewBackupTitleText;

    /**
     * Starts as null. The subclass's setItem only assigns it, and this class contains no code that
     * reads it.
     */
    protected InnerHomeViewModel item = null;

    /**
     * Assigns each parameter to the field of the same name, in declaration order. Which mapped
     * slot feeds each parameter is decided by the subclass, where details text comes before title
     * text for every card.
     */
    protected DashboardBinding(Object _bindingComponent,
                               View _root, int _localFieldCount, CardView backupCard, CardView cloudCard, CardView deleteCard, CardView listCard, CardView restoreCard, CardView viewBackupCard, FrameLayout adContainer, AppCompatImageView backupIcon, AppCompatImageView cloudIcon, AppCompatImageView deleteIcon, AppCompatImageView listIcon, AppCompatImageView restoreIcon, AppCompatImageView viewBackupIcon, MaterialCardView backupIconCard, MaterialCardView cloudIconCard, MaterialCardView deleteIconCard, MaterialCardView listIconCard, MaterialCardView restoreIconCard, MaterialCardView viewBackupIconCard, AppCompatTextView backupDetailsText, AppCompatTextView backupTitleText, AppCompatTextView cloudDetailsText, AppCompatTextView cloudTitleText, AppCompatTextView deleteDetailsText, AppCompatTextView deleteTitleText, AppCompatTextView listDetailsText, AppCompatTextView listTitleText, AppCompatTextView restoreDetailsText, AppCompatTextView restoreTitleText, AppCompatTextView viewBackupDetailsText, AppCompatTextView viewBackupTitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backupCard = backupCard;
        this.cloudCard = cloudCard;
        this.deleteCard = deleteCard;
        this.listCard = listCard;
        this.restoreCard = restoreCard;
        this.viewBackupCard = viewBackupCard;
        this.adContainer = adContainer;
        this.backupIcon = backupIcon;
        this.cloudIcon = cloudIcon;
        this.deleteIcon = deleteIcon;
        this.listIcon = listIcon;
        this.restoreIcon = restoreIcon;
        this.viewBackupIcon = viewBackupIcon;
        this.backupIconCard = backupIconCard;
        this.cloudIconCard = cloudIconCard;
        this.deleteIconCard = deleteIconCard;
        this.listIconCard = listIconCard;
        this.restoreIconCard = restoreIconCard;
        this.viewBackupIconCard = viewBackupIconCard;
        this.backupDetailsText = backupDetailsText;
        this.backupTitleText = backupTitleText;
        this.cloudDetailsText = cloudDetailsText;
        this.cloudTitleText = cloudTitleText;
        this.deleteDetailsText = deleteDetailsText;
        this.deleteTitleText = deleteTitleText;
        this.listDetailsText = listDetailsText;
        this.listTitleText = listTitleText;
        this.restoreDetailsText = restoreDetailsText;
        this.restoreTitleText = restoreTitleText;
        this.viewBackupDetailsText = viewBackupDetailsText;
        this.viewBackupTitleText = viewBackupTitleText;
    }
}
