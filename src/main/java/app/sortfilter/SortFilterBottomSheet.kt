package app.sortfilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import app.backup.util.getColorValue
import app.backup.util.hide
import com.android.cts.allbackup.R

/**
 * <h1>SortFilterBottomSheet</h1>
 * <p>
 * Modal bottom sheet that lets the user choose a sort criterion (Name, Date,
 * Size), a sort order (Ascending / Descending), and optionally a filter type
 * (Both / User / System). The selection is reported back through the
 * {@link SortFilterListener} interface when the user taps "Apply".
 * </p>
 * <p>
 * Creation goes through the {@link #create} static factory method which
 * configures the sheet with the current sort/filter state before it is shown.
 * </p>
 *
 */
class SortFilterBottomSheet : com.google.android.material.bottomsheet.BottomSheetDialogFragment()
{
    /**
     * Held by this sheet alone, so no sheet keeps an earlier host. A sheet the system recreates
     * has none and reports to its parent fragment, the live host, when that is a listener.
     */
    private var listener: SortFilterListener? = null

    /**
     * <h2>applySelectedStyle</h2>
     * <p>
     * Applies the selected visual style (chip color card + darker text/icon
     * color) to the given card/text/icon trio.
     * </p>
     * <p id = "VisuallySelectedCard">
     * This method adds selection effect to sorting cards
     * </p>
     */
    private fun applySelectedStyle(
        card: com.google.android.material.card.MaterialCardView,
        title: androidx.appcompat.widget.AppCompatTextView,
        icon: androidx.appcompat.widget.AppCompatImageView
    ) {
        // Card and text colours are resolved to single values. The icon tint uses a colour state
        // list, so it can vary with view state.
        card.setCardBackgroundColor(requireContext().getColorValue(R.color.chipSelectedColor))
        title.setTextColor(requireContext().getColorValue(R.color.headerColor))
        icon.setImageTintList(AppCompatResources.getColorStateList(
            requireContext(),
            R.color.chipTextColor
        ))
    }


    /**
     * <h2>applySelectedChipStyle</h2>
     * <p>
     * Applies the selected visual style (chip color background + darker
     * text color) to the given chip.
     * </p>
     * <p id = "VisuallySelectedChipCard">
     * This method adds selection effect to chip cards
     * </p>
     */
    private fun applySelectedChipStyle(chip: com.google.android.material.chip.Chip)
    {
        // The chip background and text take colour state lists, not plain colours, as the Chip
        // setters require.
        chip.setChipBackgroundColor(AppCompatResources.getColorStateList(
            requireContext(), R.color.chipSelectedColor))
        chip.setTextColor(AppCompatResources.getColorStateList(
            requireContext(), R.color.chipTextColor))
    }


    /**
     * <h2>refreshUi</h2>
     * <p>
     * Refreshes all three UI sections (filter chips, sort cards, sort order
     * toggle) to reflect the current in-memory state values.
     * </p>
     * <p id = "UIRefreshing">
     * This method is called from onViewCreated to set the initial state
     * of all UI components.
     * </p>
     */
    private fun refreshUi()
    {
        // The three sections are independent, so their order here does not matter. Each one reads
        // its own stored field.
        this.updateFilterChips()
        this.updateSortCards()
        // This runs once at setup. Afterwards the toggle group keeps its own checked state and
        // only writes back to sortOrder.
        this.updateOrderToggle()
    }


    /**
     * <h2>updateFilterChips</h2>
     * <p>
     * Updates the filter chip group to reflect the current {@code filterType}
     * state. Only the active chip is styled with the selected visual treatment;
     * all other chips are reset to the unselected style.
     * </p>
     * <p id = "FilterChipUpdating">
     * This method highlights the filter chip corresponding to the current
     * filter type.
     * </p>
     */
    private fun updateFilterChips()
    {
        // There is no else branch. A filterType outside 0..2 leaves all three chips with whatever
        // style they already had.
        when(filterType)
        {
            0 ->
            {
                // Show chips as selected based on current filterType
                val bothChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpBothBtmDlgSortFltr
                )
                // Exactly one chip gets the selected style and the other two are reset. The same
                // pattern repeats in each branch.
                applySelectedChipStyle(bothChip)
                val userChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpUserBtmDlgSortFltr
                )
                applyUnselectedChipStyle(userChip)
                val systemChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpSystemBtmDlgSortFltr
                )
                applyUnselectedChipStyle(systemChip)
            }
            1 ->
            {
                val userChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpUserBtmDlgSortFltr
                )
                applySelectedChipStyle(userChip)
                val bothChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpBothBtmDlgSortFltr
                )
                applyUnselectedChipStyle(bothChip)
                val systemChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpSystemBtmDlgSortFltr
                )
                applyUnselectedChipStyle(systemChip)
            }
            2 ->
            {
                val systemChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpSystemBtmDlgSortFltr
                )
                applySelectedChipStyle(systemChip)
                val userChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpUserBtmDlgSortFltr
                )
                applyUnselectedChipStyle(userChip)
                val bothChip = requireView().findViewById<com.google.android.material.chip.Chip>(
                    R.id.chpBothBtmDlgSortFltr
                )
                applyUnselectedChipStyle(bothChip)
            }
        }
    }


    /**
     * <h2>setupListeners</h2>
     * <p>
     * Wires up all user-interaction listeners for sort cards, filter chips,
     * the order toggle, and the Apply button. Selecting a card/chip updates
     * the in-memory state immediately; tapping Apply reports all three
     * values to the listener and dismisses the sheet.
     * </p>
     * <p id = "MakingUIinteractable">
     * This method is called from onViewCreated to set up interactivity for all
     * UI components.
     * </p>
     */
    private fun setupListeners()
    {
        // Sort By cards
        requireView().findViewById<com.google.android.material.card.MaterialCardView>(
            R.id.mcvNameSortBtmDlgSortFltr
        ).setOnClickListener {
            // Each tap stores the criterion and restyles the cards at once. The host sees the
            // change only when Apply is tapped.
            sortBy = 0
            this.updateSortCards()
        }
        requireView().findViewById<com.google.android.material.card.MaterialCardView>(
            R.id.mcvDateSortBtmDlgSortFltr
        ).setOnClickListener {
            sortBy = 1
            this.updateSortCards()
        }
        requireView().findViewById<com.google.android.material.card.MaterialCardView>(
            R.id.mcvSizeSortBtmDlgSortFltr
        ).setOnClickListener {
            sortBy = 2
            this.updateSortCards()
        }

        // Filter Type chips
        requireView().findViewById<com.google.android.material.chip.Chip>(
            R.id.chpBothBtmDlgSortFltr
        ).setOnClickListener {
            // The chip index used here must match the branch numbering in updateFilterChips: 0 for
            // both, 1 for user, 2 for system.
            filterType = 0
            this.updateFilterChips()
        }
        requireView().findViewById<com.google.android.material.chip.Chip>(
            R.id.chpUserBtmDlgSortFltr
        ).setOnClickListener {
            filterType = 1
            this.updateFilterChips()
        }
        requireView().findViewById<com.google.android.material.chip.Chip>(
            R.id.chpSystemBtmDlgSortFltr
        ).setOnClickListener {
            filterType = 2
            this.updateFilterChips()
        }

        // Order toggle group
        requireView().findViewById<
                com.google.android.material.button.MaterialButtonToggleGroup
                >(R.id.toggleOrderBtmDlgSortFltr).addOnButtonCheckedListener {
                    // Only a checked event sets the value, so the unchecked event of the other
                    // button does not undo it. Ascending maps to 0 and descending to 1, matching
                    // the test in updateOrderToggle.
                    group, checkedId, isChecked ->
            if (isChecked) when (checkedId)
            {
                R.id.btnAscendingBtmDlgSortFltr ->
                    sortOrder = 0
                R.id.btnDescendingBtmDlgSortFltr ->
                    sortOrder = 1
            }
        }

        // Apply button
        requireView().findViewById<com.google.android.material.button.MaterialButton>(
            R.id.btnApplyBtmDlgSortFltr
        ).setOnClickListener {
            // Send results back to the host
            (listener ?: parentFragment as? SortFilterListener)?.onSortFilterApplied(sortBy, sortOrder, filterType)
            // The listener is called before dismiss. If no listener is set, the selection is not
            // reported anywhere and the sheet still closes.
            dismiss()
        }
    }


    /**
     * <h2>updateOrderToggle</h2>
     * <p>
     * Syncs the ASC/DESC toggle button group with the current
     * {@code sortOrder} value. Checking a button triggers the checked
     * listener, which only updates the field again.
     * </p>
     * <p id = "OrderToggleUpdating">
     * This method is called from refreshUi.
     * </p>
     */
    private fun updateOrderToggle()
    {
        // Only 0 selects ascending. Any other value, such as 1 or 5, checks the descending button.
        if (sortOrder == 0)
        requireView().findViewById<
                com.google.android.material.button.MaterialButtonToggleGroup
                >(R.id.toggleOrderBtmDlgSortFltr).check(
                    R.id.btnAscendingBtmDlgSortFltr
                    )
        else
        requireView().findViewById<
                com.google.android.material.button.MaterialButtonToggleGroup
                >(R.id.toggleOrderBtmDlgSortFltr).check(
                    R.id.btnDescendingBtmDlgSortFltr
                )
    }


    /**
     * <h2>updateSortCards</h2>
     * <p>
     * Updates the visual state of the three sort-criterion cards (Name, Date,
     * Size). The card matching the current {@code sortBy} value is rendered
     * with the selected style; the other two are reset to the unselected style.
     * </p>
     * <p id = "SortCardsUpdating">
     * This method is called from refreshUi and also directly when the user
     * changes the sort criteria.
     * </p>
     */
    private fun updateSortCards()
    {
        // Highlight sort card based on current sortBy
        when (sortBy)
        {
            // There is no else branch. A sortBy outside 0..2 leaves every card unchanged, so none
            // may look selected.
            0 ->
            {
                // Each call passes a card with its matching text view and image view. findViewById
                // infers the types from the parameters of applySelectedStyle and
                // applyUnselectedStyle.
                applySelectedStyle(requireView().findViewById(R.id.mcvNameSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvNameSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivNameSortBtmDlgSortFltr)
                )
                applyUnselectedStyle(requireView().findViewById(R.id.mcvDateSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvDateSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivDateSortBtmDlgSortFltr)
                )
                applyUnselectedStyle(requireView().findViewById(R.id.mcvSizeSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvSizeSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivSizeSortBtmDlgSortFltr)
                )
            }
            1 ->
            {
                applyUnselectedStyle(requireView().findViewById(R.id.mcvNameSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvNameSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivNameSortBtmDlgSortFltr)
                )
                applySelectedStyle(requireView().findViewById(R.id.mcvDateSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvDateSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivDateSortBtmDlgSortFltr)
                )
                applyUnselectedStyle(requireView().findViewById(R.id.mcvSizeSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvSizeSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivSizeSortBtmDlgSortFltr)
                )
            }
            2 ->
            {
                applyUnselectedStyle(requireView().findViewById(R.id.mcvNameSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvNameSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivNameSortBtmDlgSortFltr)
                )
                applyUnselectedStyle(requireView().findViewById(R.id.mcvDateSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvDateSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivDateSortBtmDlgSortFltr)
                )
                applySelectedStyle(requireView().findViewById(R.id.mcvSizeSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.tvSizeSortBtmDlgSortFltr),
                    requireView().findViewById(R.id.ivSizeSortBtmDlgSortFltr)
                )
            }
        }
    }


    /**
     * <h2>applyUnselectedStyle</h2>
     * <p>
     * Applies the unselected (default) visual style (light card color + muted
     * icon color) to the given card/title/icon trio. This is the inverse of
     * {@link #applySelectedStyle}.
     * </p>
     * <p id = "VisuallyUnselectedCard">
     * This method removes selection effect from sorting cards
     * </p>
     */
    private fun applyUnselectedStyle(
        card: com.google.android.material.card.MaterialCardView,
        title: androidx.appcompat.widget.AppCompatTextView,
        icon: androidx.appcompat.widget.AppCompatImageView
    ) {
        // These colours are the counterpart of applySelectedStyle. Changing one side without the
        // other leaves a card that cannot return to its previous look.
        card.setCardBackgroundColor(requireContext().getColorValue(R.color.chipBackColor))
        title.setTextColor(requireContext().getColorValue(R.color.primaryTitleColor))
        icon.setImageTintList(AppCompatResources.getColorStateList(
            requireContext(),
            R.color.primaryIconColor
        ))
    }


    /**
     * <h2>applyUnselectedChipStyle</h2>
     * <p>
     * Applies the unselected (default) visual style (light chip background +
     * standard text color) to the given chip. This is the inverse of
     * {@link #applySelectedChipStyle}.
     * </p>
     * <p id = "VisuallyUnselectedChipCard">
     * This method removes selection effect from chip cards
     * </p>
     */
    private fun applyUnselectedChipStyle(chip: com.google.android.material.chip.Chip)
    {
        // These colours are the counterpart of applySelectedChipStyle. Every chip not chosen is
        // reset through here, so a stale highlight is cleared.
        chip.setChipBackgroundColor(AppCompatResources.getColorStateList(
            requireContext(), R.color.chipBackColor))
        chip.setTextColor(AppCompatResources.getColorStateList(
            requireContext(), R.color.primaryTitleColor))
    }


    /**
     * <h2>SortFilterListener</h2>
     * <p>
     * Callback interface implemented by the host to receive
     * the user's sort and filter selections when they tap "Apply".
     * </p>
     *
     */
    interface SortFilterListener
    {
        // The three values use the same encodings as the stored fields. sortType is 0 for name, 1
        // for date and 2 for size. sortOrder is 0 for ascending and 1 for descending. filterType
        // is 0 for both, 1 for user and 2 for system.
        fun onSortFilterApplied(sortType: Int, sortOrder: Int, filterType: Int)
    }


    /**
     * These fields live in the companion object, so every instance of the sheet reads and writes
     * the same values. They persist after a sheet is dismissed until the next call to create
     * overwrites them. The listener is the new sheet's own.
     */
    companion object {
        private var sortBy = 0
        private var sortOrder = 0
        private var filterType = 0
        private var filterHidden = false

        /**
         * <h2>create</h2>
         * <p>
         * Factory method that creates and pre-configures a
         * {@code SortFilterBottomSheet} before it is displayed. The
         * current sort/filter state must be passed so the UI can initialize
         * with the correct selections.
         * </p>
         * <p id = "PropertyCreation">
         * This method is called by the host to show the sheet with preset
         * values.
         * </p>
         */
        fun create(
            listener: SortFilterListener,
            sortBy: Int,
            sortOrder: Int,
            filterType: Int,
            filterHidden: Boolean = false
        ): SortFilterBottomSheet {
            // The state is stored before the instance is built, because the new sheet reads these
            // fields only later, in onViewCreated. Calling create again before an earlier sheet is
            // shown replaces the selections for both.
            this.sortBy = sortBy
            this.sortOrder = sortOrder
            this.filterType = filterType
            this.filterHidden = filterHidden
            return SortFilterBottomSheet().also { it.listener = listener }
        }
    }


    /**
     * <h2>onViewCreated</h2>
     * <p>
     * Called after {@link #onCreateView} returns. Performs the full UI
     * initialisation: hides the filter section when {@code filterHidden}
     * is true, populates the view with initial state via
     * {@link #refreshUi}, and wires up all interactive listeners via
     * {@link #setupListeners}.
     * </p>
     * <p id = "ViewCreation">
     * This method is called automatically by the Android framework.
     * </p>
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // A true filterHidden hides the filter label and chip group. refreshUi still styles the
        // hidden chips from filterType, and that value is still reported on Apply.
        if(filterHidden)
        {
            requireView().findViewById<
                        androidx.appcompat.widget.AppCompatTextView
                        >(
                R.id.tvFilterLblBtmDlgSortFltr)
            .hide()
            requireView().findViewById<
                        com.google.android.material.chip.ChipGroup
                        >(
                R.id.chpFilterBtmDlgSortFltr)
            .hide()
        }
        // refreshUi runs before setupListeners. The check() call in updateOrderToggle therefore
        // happens while the toggle group has no checked listener attached, so the initial sync
        // does not write sortOrder.
        refreshUi()
        setupListeners()
    }


    /**
     * <h2>onCreateView</h2>
     * <p>
     * Inflates the {@code bottom_dialog_sort_filter} layout resource that
     * defines the sheet's visual structure (sort cards, filter chips, order
     * toggle, apply button).
     * </p>
     * <p id = "ViewInflation">
     * This method is called automatically by the Android framework.
     * </p>
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?): View
    {
        // attachToRoot is false because the fragment attaches the returned view itself. Attaching
        // here as well would add it twice.
        return inflater.inflate(
            R.layout.bottom_dialog_sort_filter,
            container, false
        )
    }


    /**
     * <h2>getTheme</h2>
     * <p>
     * Returns the resource ID of the bottom-sheet dialog theme applied to
     * this dialog fragment.
     * </p>
     * <p id = "ThemeGetting">
     * This method is called automatically by the Android framework at
     * creation time.
     * </p>
     */
    override fun getTheme(): Int {
        // This style is passed explicitly to the dialog built in onCreateDialog.
        return R.style.BottomSheetDialogTheme
    }


    /**
     * <h2>onCreateDialog</h2>
     * <p>
     * Overrides the default dialog creation logic to return a plain
     * {@link com.google.android.material.bottomsheet.BottomSheetDialog}
     * using the theme from {@link #getTheme}.
     * </p>
     * <p id = "ViewCreation">
     * This method is called automatically by the Android framework.
     * </p>
     */
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): com.google.android.material.bottomsheet.BottomSheetDialog {
        // The dialog is built with the theme from getTheme, so both overrides must stay in step
        // for the style to take effect.
        val dialog = com.google.android.material.bottomsheet
            .BottomSheetDialog(this@SortFilterBottomSheet.requireContext(), getTheme())
        return dialog
    }


    /**
     * Shows the sheet by adding it in a new fragment transaction.
     */
    override fun show(fragmentManager: FragmentManager, tag: String?) {
        // The sheet is added directly in a transaction the method creates and commits itself.
        val transaction = fragmentManager.beginTransaction()
        transaction.add(this@SortFilterBottomSheet, tag)
        // commitAllowingStateLoss does not throw when the host's state has already been saved. In
        // that case the added sheet is not part of the saved state and is not restored.
        transaction.commitAllowingStateLoss()
    }
}
