/*
 * Provides helpers that format dates, durations, file sizes and call types, build backup file
 * names and avatar bitmaps, and parse date strings. The object also manages progress dialogs
 * through shared state. A single AlertDialog slot is filled by the determinate and indeterminate
 * show methods, and each of them dismisses the previous dialog first. updateDeterminateProgress
 * writes into the views of that dialog, and dismissAlertDialog clears it. The spinner dialog lives
 * in its own field with a separate show and dismiss pair. Parse and dialog failures are mostly
 * caught and either ignored or logged through LogHelper and Crashlytics.
 */
package app.contacts

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import app.backup.util.initialLetter
import app.backup.util.avatarColors
import app.backup.util.pickReadableTextColor
import app.contacts.AppConstants.CallTypes.CallTypeValues
import com.android.cts.allbackup.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow
import app.model.FileEntry
import app.model.SelectableFileEntry
import org.joda.time.Period
import org.json.JSONObject

object AppUtils {

    /**
     * Slot read by dismissAlertDialog, showAlertDialog and updateDeterminateProgress; it is filled
     * by both progress-dialog show methods and becomes null after a dismiss of a showing dialog.
     */
    private var currentAlertDialog: AlertDialog? = null

    /**
     * Outcomes of a backup, separating full failure, partial success and cancellation from
     * specific causes such as permissions, file errors, lack of space and a missing SD card.
     */
    enum class BackupResult {
        BACKUP_FAIL,
        BACKUP_OK,
        NO_RECORD,
        BACKUP_PARTIAL,
        BACKUP_PERMISSION_FAIL,
        BACKUP_FILE_FAIL,
        BACKUP_CANCELLED,
        BACKUP_OUT_OF_SPACE,
        BACKUP_NO_SD_CARD_FAIL
    }

    /**
     * Outcomes of a restore, separating an empty source, an invalid or corrupt file, missing
     * permission and cancellation from general failure.
     */
    enum class RestoreResult {
        RESTORE_FAIL,
        RESTORE_OK,
        NO_RECORD,
        INVALID_FILE,
        PERMISSION_FAIL,
        RESTORE_CANCELLED,
        DATA_CORRUPT
    }

    /**
     * Replaced on every show call, so settings from an earlier dialog are not carried over; only
     * the dialog it creates is kept in currentAlertDialog.
     */
    private var progressDialog: MaterialAlertDialogBuilder? = null
    /**
     * Kept apart from currentAlertDialog, so the spinner and an AlertDialog progress dialog can be
     * open at the same time.
     */
    private var customProgressDialog: Dialog? = null

    /**
     * US locale keeps month names, weekday names and AM/PM markers independent of the device
     * language. SimpleDateFormat holds mutable state, so two threads must not use one shared
     * instance at the same time.
     */
    val dateTimeAmPmFormat = SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US)
    val fullDateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
    val shortDateTimeFormat = SimpleDateFormat("dd/MM/yyHH:mm", Locale.US)
    val monthDayFormat = SimpleDateFormat("dd MMMM", Locale.US)
    val monthDayYearFormat = SimpleDateFormat("dd MMM, yyyy", Locale.US)
    val weekdayDateFormat = SimpleDateFormat("EE, dd MMM, yyyy", Locale.US)
    val hourMinuteFormat = SimpleDateFormat("hh:mm a", Locale.US)
    private val timeFormat = SimpleDateFormat("hh:mm a", Locale.US)
    private val weekdayFormat = SimpleDateFormat("EEE", Locale.US)
    private val dayMonthFormat = SimpleDateFormat("dd MMM", Locale.US)
    private val shortDateFormat = SimpleDateFormat("MM/dd/yy", Locale.US)
    /**
     * The trailing Z is quoted literal text, not a zone offset, and the time is written in the
     * formatter's default time zone.
     */
    val isoDateTimeFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
    val dayMonthShortYearFormat = SimpleDateFormat("dd MMM, yy", Locale.US)

    /**
     * Adapts the button listener signature by ignoring the dialog and the button index and only
     * running the callback.
     */
    private fun invokeCancelCallback(onCancelClick: () -> Unit, di: DialogInterface, i: Int) {
        onCancelClick.invoke()
    }

    @JvmStatic
    fun formatDate(l: Long): String {
        // Renders epoch milliseconds in the default time zone using the 24-hour pattern that
        // formatRelativeTime parses back.
        val formattedDate = fullDateTimeFormat.format(Date(l))
        return formattedDate
    }

    @JvmStatic
    fun getCallTypeIcon(type: String): Int {
        // A rejected call shares the missed-call icon, and unknown types fall back to the received icon.
        return when (type) {
            CallTypeValues.incomingType -> R.drawable.ic_round_call_received_20
            CallTypeValues.outgoingType -> R.drawable.ic_round_call_made_20
            CallTypeValues.missedType -> R.drawable.ic_round_call_missed_20
            CallTypeValues.rejectedType -> R.drawable.ic_round_call_missed_20
            CallTypeValues.blockedType -> R.drawable.ic_round_call_block_20
            else -> R.drawable.ic_round_call_received_20
        }
    }

    @JvmStatic
    fun formatDuration(context: Context, s: String?): String {

        // Null or empty input returns the no-time string before any parsing. Non-numeric text is
        // not caught, so toLong throws NumberFormatException.
        if (s.isNullOrEmpty()) {
            return context.getString(R.string.no_time_val)
        }

        val duration: Long
        val mins: Long
        val secs = s.toLong()

        // Splits the count into whole minutes and leftover seconds, e.g. "125" gives 2 and 5, and
        // exactly 60 gives 1 and 0.
        if (secs > 59) {
            mins = secs / 60
            duration = secs % 60
            return String.format(context.getString(R.string.min_sec), mins, duration)
        } else if (secs == 0L) {
            return context.getString(R.string.no_time_val)
        }

        // Counts from 1 to 59 reach this line and are shown with zero minutes, e.g. "45" gives 0
        // and 45.
        duration = s.toLong()
        return String.format(context.getString(R.string.min_sec), 0, duration)
    }

    @JvmStatic
    fun formatRelativeTime(context: Context, s: String?): String {

        // Remains empty for null or empty input, or when a later step throws, so callers get an
        // empty string instead of an exception.
        var tvTime = ""
        try {
            if (!s.isNullOrEmpty()) {
                // Getting current time
                val currentDate = Date(System.currentTimeMillis())
                var diff: Long = 0
                try {
                    // If s does not match fullDateTimeFormat, diff stays 0 and the result falls
                    // through to the seconds branch with a count of 0.
                    val lvlCmp = fullDateTimeFormat.parse(s).time
                    diff = currentDate.time - lvlCmp
                } catch (ignored: Exception) {
                    // Unparseable date
                }

                // Splitting the difference into units
                val diffSecs = diff / 1000 % 60
                val diffMins = diff / (60 * 1000) % 60
                // Hours are not reduced modulo 24, but they are read only when diffDays is 0, so
                // they stay below 24 in that case.
                val diffHrs = diff / (60 * 60 * 1000)
                // Whole days are truncated, e.g. 47 hours gives 1 and 49 hours gives 2.
                val diffDays = (diff / (1000 * 60 * 60 * 24)).toInt()

                // Past 30 days an absolute date replaces the count: day and month within a year,
                // with the year added once the gap exceeds 365 days.
                if (diffDays > 30) {
                    // handle the case when start date is null
                    if (s == null || s.isEmpty()) return tvTime

                    // Parse date
                    var date = ""
                    try {
                        val startDateFromString = fullDateTimeFormat.parse(s)
                        date = if (diffDays > 365) {
                            monthDayYearFormat.format(startDateFromString)
                        } else {
                            monthDayFormat.format(startDateFromString)
                        }
                    } catch (ignored: Exception) {
                        // Unparseable date
                    }
                    tvTime = date
                } else if (diffDays > 1) {
                    // The largest unit with a nonzero count wins, and the singular string is used
                    // when the count is exactly 1. For example, 90 minutes ago has 0 days and 1
                    // hour, so hr_ago is chosen.
                    tvTime = String.format(context.getString(R.string.days_ago), diffDays)
                } else if (diffDays == 1) {
                    tvTime = String.format(context.getString(R.string.day_ago), diffDays)
                } else if (diffHrs > 1) {
                    tvTime = String.format(context.getString(R.string.hrs_ago), diffHrs)
                } else if (diffHrs == 1L) {
                    tvTime = String.format(context.getString(R.string.hr_ago), diffHrs)
                } else if (diffMins > 1) {
                    tvTime = String.format(context.getString(R.string.mins_ago), diffMins)
                } else if (diffMins == 1L) {
                    tvTime = String.format(context.getString(R.string.min_ago), diffMins)
                } else {
                    tvTime = String.format(context.getString(R.string.secnds_ago), diffSecs)
                }
            }
        } catch (ex: Exception) {
            // Attaches the raw input and the device language to the logged exception.
            FirebaseCrashlytics.getInstance().setCustomKey("Time", s.toString())
            FirebaseCrashlytics.getInstance().setCustomKey("Device Language", Locale.getDefault().displayLanguage.toString())
            LogHelper.logException("Utils", ex)  // Log the error
        }
        return tvTime
    }

    /** Counts the active SIM subscriptions (API 22+), which needs READ_PHONE_STATE. */
    fun hasMultipleSimCards(context: Context): Boolean {
        // SubscriptionManager.from and the active subscription list need API 22, so older devices
        // report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return false
        val subscriptionManager = SubscriptionManager.from(context)
        val simInfo = subscriptionManager.activeSubscriptionInfoList
        // A null list counts as fewer than two.
        return simInfo != null && simInfo.size >= 2
    }

    fun dismissAlertDialog() {
        try {
            // Any exception from dismiss is ignored; a dismissed dialog is let go.
            currentAlertDialog?.let {
                // The slot is cleared only when the dialog was showing, so a hidden dialog stays
                // referenced and showAlertDialog can show it again.
                if (it.isShowing) {
                    currentAlertDialog!!.dismiss()
                    currentAlertDialog = null
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Shows the current dialog again if it is not showing; any exception from show is ignored.
     */
    fun showAlertDialog() {
        try {
            currentAlertDialog?.let {
                if (!it.isShowing) {
                    it.show()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun isValidJson(s: String?): Boolean {
        // Returns true only when the whole text parses as a JSON object; arrays, bare values and
        // malformed text throw and give false.
        return try {
            JSONObject(s)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context must be one that can start activities
     * directly.
     */
    fun startActivityWithBundle(
        context: Context,
        activityName: Class<*>,
        bundle: Bundle
    ) {
        val intent = Intent(context, activityName)
        // The bundle is nested under AppConstants.bundleKey, so the receiving activity must read it
        // with getBundleExtra using that key.
        intent.putExtra(AppConstants.bundleKey, bundle)
        context.startActivity(intent)
    }

    fun parseDateToMillis(s: String?, crashlytics: FirebaseCrashlytics): Long? {

        // Null, empty and "0" all mean no date and return null without trying a parser.
        if (s.isNullOrEmpty() || s == "0") {
            return null
        }

        var startTimeMillis: Long? = null

        // Parse start date
        try {
            // Tries the same 12-hour pattern in the device locale first and then in US locale,
            // because the AM/PM marker text depends on the locale.
            startTimeMillis = createLocaleDateTimeFormat()
                .parse(s).time
        } catch (e: Exception) {
            try {
                startTimeMillis = createUsDateTimeFormat()
                    .parse(s).time
            } catch (e: Exception) {

                try {
                    // As a last fallback, reads s as epoch milliseconds, e.g. "12345" gives 12345.
                    // If this also fails, the failure is logged and null is returned.
                    startTimeMillis = s.toString().toLong()
                } catch (e: Exception) {
                    crashlytics.setCustomKey("Start Date", "Line 120: $s")
                    crashlytics.setCustomKey("Language", Locale.getDefault().displayLanguage)
                    LogHelper.logException("Utils", e)  // Log the error
                }
            }
        }
        return startTimeMillis
    }

    fun stripEmojis(s: String?): String {
        if (s == null) return ""
        return try {
            // Removes two supplementary-plane code point ranges written as surrogate pairs, then
            // removes every character in the Unicode "other" categories, such as control and
            // format characters.
            val withoutEmojis = Regex("[\uD83C\uDF00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]").replace(s, "")
            Regex("[\\p{C}]").replace(withoutEmojis, "")
        } catch (e: Exception) {
            LogHelper.logException("Utils", e)  // Log the error
            ""
        }
    }

    /**
     * Glide options that show the platform default app icon while loading and on error; a new
     * instance is built on each call.
     */
    fun getDefaultRequestOptions(): RequestOptions = RequestOptions()
        .placeholder(android.R.drawable.sym_def_app_icon)
        .error(android.R.drawable.sym_def_app_icon)

    /**
     * message is a string resource id, and onCancelClick runs when the Cancel button is pressed.
     */
    fun showDeterminateProgressDialog(context: Context, message: Int, onCancelClick: () -> Unit) {

        progressDialog = MaterialAlertDialogBuilder(context)
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater
        val dialogView = inflater.inflate(R.layout.element_deter_progress_dialog, null)
        val tvAddService = dialogView.findViewById<AppCompatTextView>(
            R.id.tvTitleEleDeterPDialog
        )
        tvAddService.text = context.getString(message)
        progressDialog?.setView(dialogView)
        // Back presses and outside taps do not close the dialog; it closes through the Cancel
        // button or dismissAlertDialog.
        progressDialog?.setCancelable(false)
        progressDialog?.setNegativeButton(context.getString(R.string.cancel)) { di, i -> invokeCancelCallback(onCancelClick, di, i) }
        // A previous dialog still open is dismissed first, so dismissAlertDialog and
        // updateDeterminateProgress act on the only dialog left.
        dismissAlertDialog()
        // The created dialog goes into the shared slot, where updateDeterminateProgress looks up
        // its progress views by id.
        currentAlertDialog = progressDialog?.create()
        currentAlertDialog?.show()
    }

    /**
     * Follows the determinate flow but uses a spinner layout and adds no button, so the caller
     * must close the dialog with dismissAlertDialog.
     */
    fun showIndeterminateProgressDialog(context: Context, message: Int) {

        progressDialog = MaterialAlertDialogBuilder(context)
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater
        val dialogView = inflater.inflate(R.layout.element_indeter_progress_dialog, null)
        val tvAddService = dialogView.findViewById<AppCompatTextView>(R.id.tvTitleEleInDeterPDialog)
        tvAddService.text = context.getString(message)
        progressDialog?.setView(dialogView)
        progressDialog?.setCancelable(false)
        dismissAlertDialog()
        currentAlertDialog = progressDialog?.create()
        currentAlertDialog?.show()
    }

    fun showCustomProgressDialog(context: Context) {

        // Uses a transparent style and cannot be cancelled by the user;
        // dismissCustomProgressDialog closes it and clears this field.
        customProgressDialog = Dialog(context, R.style.CircularProgressTransparent)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.element_custom_progress_dialog, null, false)
        customProgressDialog!!.setContentView(dialogView)
        customProgressDialog!!.setCancelable(false)
        if (!customProgressDialog!!.isShowing) {
            customProgressDialog!!.show()
        }
    }

    /**
     * Does nothing unless the current dialog is showing. A null argument leaves its view
     * unchanged, so callers can update only the count or only the percentage.
     */
    fun updateDeterminateProgress(context: Context?, progress: Int?, current: Int?, total: Int?) {
        try{
            currentAlertDialog?.let {
                if (it.isShowing) {
                    // If an id is missing from the shown dialog, findViewById returns null and the
                    // safe calls skip that view.
                    val progressBar = it.findViewById<ProgressBar>(R.id.pbElDeterPDialog)
                    val textProgress =
                        it.findViewById<AppCompatTextView>(R.id.tvPercentageElDeterPDialog)
                    val tvCurrent = it.findViewById<AppCompatTextView>(R.id.tvProgressElDeterPDialog)
                    val tvTotal = it.findViewById<AppCompatTextView>(R.id.tvTotalElDeterPDialog)

                    progress?.let {
                        progressBar?.progress = it
                        // context is needed whenever progress is given; a null context throws
                        // here, and the exception is logged below. For progress 40, the bar is set
                        // to 40 and percentage_value is formatted with 40.
                        textProgress?.text = String.format(context!!.getString(R.string.percentage_value), it)
                    }

                    current?.let {
                        tvCurrent?.text = it.toString()
                    }

                    total?.let {
                        tvTotal?.text = it.toString()
                    }
                }
            }
        }catch (e:Exception){
            LogHelper.logException("Utils",e)
        }

    }

    fun dismissCustomProgressDialog(){
        try {
            // Like dismissAlertDialog, clears the field only after dismissing a dialog that was
            // showing.
            if(customProgressDialog != null && customProgressDialog!!.isShowing){
                customProgressDialog!!.dismiss()
                customProgressDialog = null
            }
        }catch (e:Exception){
        }
    }

    fun getCallLogFileName(): String {
        // Name is the prefix plus a 14-digit timestamp and ".xml", e.g. "calllog" followed by
        // yyyyMMddHHmmss.xml.
        return "calllog${createXmlTimestamp()}"
    }
    fun getCalendarFileName(): String {
        return "cal${createXmlTimestamp()}"
    }

    /**
     * The contacts name ends in .vcf, while the call log, calendar and message names end in .xml.
     */
    fun getContactsFileName(): String {
        return "cont${createVcfTimestamp()}"
    }
    fun getMessagesFileName(): String {
        return "msg${createXmlTimestamp()}"
    }

    fun createAvatarBitmap(context: Context, name: String): Bitmap {
        val initials = name.initialLetter()
        // getDimension already returns pixels for this display, and truncating to Int gives the
        // side length of the square bitmap.
        val sizeInDp = context.resources.getDimension(R.dimen._48sdp)
        val sizeInPx = sizeInDp.toInt()

        val bitmap = Bitmap.createBitmap(sizeInPx, sizeInPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val dummyView = TextView(context)
        dummyView.layout(0, 0, sizeInPx, sizeInPx)

        val bgPaint = Paint().apply {
            // String.hashCode is deterministic, so the same name always maps to the same palette
            // entry; the text color is then picked against that background.
            color = avatarColors[kotlin.math.abs(name.hashCode()) % avatarColors.size].toLong().toInt()
            isAntiAlias = true
        }

        val textPaint = Paint().apply {
            color = pickReadableTextColor(bgPaint.color)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            textSize = sizeInPx / 2f
            style = Paint.Style.FILL
        }

        // Draw background circle
        canvas.drawCircle(sizeInPx / 2f, sizeInPx / 2f, sizeInPx / 2f, bgPaint)

        // Draw centered text
        val xPos = canvas.width / 2f
        // ascent is negative and descent is positive, so subtracting half their sum lowers the
        // baseline enough to center the glyphs vertically.
        val yPos = (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2)
        canvas.drawText(initials, xPos, yPos, textPaint)
        dummyView.draw(canvas)
        return bitmap
    }

    fun createLocaleDateTimeFormat(): SimpleDateFormat {
        // Builds a new formatter on each call using the device locale at call time, so
        // parseDateToMillis shares no formatter state.
        return SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault())
    }

    fun createUsDateTimeFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US)
    }

    fun createXmlTimestamp(): String {
        // The quoted '.xml' is literal text, so the result is a 24-hour yyyyMMddHHmmss stamp plus
        // the extension. Two calls within the same second give the same name.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss'.xml'", Locale.US)
        return formatter.format(Date())
    }
    fun createVcfTimestamp(): String {
        val formatter = SimpleDateFormat("yyyyMMddHHmmss'.vcf'", Locale.US)
        return formatter.format(Date())
    }

    fun formatFileSize(bytes: Long): String {
        // Zero and negative sizes return "0" with no unit.
        if (bytes <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Counts the 1024 steps in the size to pick the unit index, e.g. 1536 bytes gives about
        // 1.06, which truncates to 1 and yields "1.5 KB".
        val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        // Keeps at most one decimal and uses the default locale's grouping, e.g. 1023 bytes gives
        // "1,023 B".
        return DecimalFormat("#,##0.#").format(
            bytes / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    fun formatTimestamp(context: Context, timestamp: Long): String {
        val now = Date().time

        // Calendar for accurate day comparisons
        val nowCal = Calendar.getInstance().apply { timeInMillis = now }
        val msgCal = Calendar.getInstance().apply { timeInMillis = timestamp }

        // Truncate to start of day for accurate day comparison
        nowCal.set(Calendar.HOUR_OF_DAY, 0)
        nowCal.set(Calendar.MINUTE, 0)
        nowCal.set(Calendar.SECOND, 0)
        nowCal.set(Calendar.MILLISECOND, 0)

        msgCal.set(Calendar.HOUR_OF_DAY, 0)
        msgCal.set(Calendar.MINUTE, 0)
        msgCal.set(Calendar.SECOND, 0)
        msgCal.set(Calendar.MILLISECOND, 0)

        val diffMillis = now - timestamp
        // Days count calendar midnights between the two dates, while hours and seconds measure
        // elapsed time. So a message from 23:00 yesterday read at 01:00 is under 24 hours and
        // shows its clock time.
        val totalDaysBetween = nowCal.timeInMillis - msgCal.timeInMillis
        Period(timestamp, now)

        val days = (totalDaysBetween / (1000 * 60 * 60 * 24)).toInt()
        val hours = (diffMillis / (1000 * 60 * 60)).toInt()
        val seconds = (diffMillis / 1000).toInt()

        // Future timestamps have a negative difference and also give just_now. Otherwise the
        // thresholds are under 24 elapsed hours for the time, under 7 calendar days for the
        // weekday, and under 365 days for day and month, with the short numeric date for anything
        // older.
        return when {
            seconds < 60 -> context.getString(R.string.just_now)
            else -> when {
                hours < 24 -> timeFormat.format(Date(timestamp))
                days < 7 -> weekdayFormat.format(Date(timestamp))
                days < 365 -> dayMonthFormat.format(Date(timestamp))
                else -> shortDateFormat.format(Date(timestamp)) // Old date
            }
        }
    }

    fun getFileUri(context: Context, mediaFile: File): Uri {
        // The authority must match the FileProvider declared in the manifest, and FileProvider
        // throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(
            context, "com.gartetix.provider", mediaFile
        )
    }

    /**
     * Orders entries newest first by timestamp, and a pair with either timestamp null compares as
     * equal. The fields hold only the values of the current comparison.
     */
    private val fileDateComparator = object : Comparator<FileEntry> {
        private var firstDate: Long? = 0
        private var secondDate: Long? = 0
        override fun compare(o1: FileEntry, o2: FileEntry): Int {

            this.firstDate = o1.timestamp
            this.secondDate = o2.timestamp

            if (this.firstDate != null && this.secondDate != null) {
                if (this.firstDate!! > this.secondDate!!) {
                    return -1
                } else if (this.firstDate!! < this.secondDate!!) {
                    return 1
                }
            }
            return 0
        }
    }
    /**
     * Same newest-first ordering for selectable entries, keyed on date.
     */
    private val itemDateComparator = object : Comparator<SelectableFileEntry> {
        private var firstDate: Long? = 0
        private var secondDate: Long? = 0
        override fun compare(o1: SelectableFileEntry, o2: SelectableFileEntry): Int {

            this.firstDate = o1.date
            this.secondDate = o2.date

            if (this.firstDate != null && this.secondDate != null) {
                if (this.firstDate!! > this.secondDate!!) {
                    return -1
                } else if (this.firstDate!! < this.secondDate!!) {
                    return 1
                }
            }
            return 0
        }
    }

}
