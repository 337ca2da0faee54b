/*
 * Backs up and restores the device's calendars and events through the Android calendar provider,
 * using an XML file. queryCalendars and readCalendarEvents read the provider into CalendarData and
 * CalendarEvent lists, and writeBackup serializes them under an allCalendars root that carries a
 * count attribute. readCalData and readCalendarsFromXml parse such a file back. When count is
 * present they read every value from attributes; otherwise they read the text of child elements
 * from the older layout. getFileUri and createUniqueFile share folderPath and duplicateIndex to
 * pick a non-clashing file name, so getFileUri has to run first. The suspend readers report
 * progress on the main dispatcher after each event.
 */
package app.contacts

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Xml
import app.model.CalendarData
import app.model.CalendarEvent
import androidx.core.content.ContextCompat
import com.gartetix.services.FileUploadService
import com.android.cts.allbackup.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * mContext supplies resources, preferences keys and the content resolver for every method; the
 * Crashlytics instance and the preferences come from Koin through KoinComponent.
 */
class CalendarHelper(var mContext: Context) : KoinComponent {

    /**
     * Injected lazily and used only to attach custom keys ahead of LogHelper.logException calls.
     */
    private val crashlytics: FirebaseCrashlytics by inject()
    /**
     * Set from preferences by getFileUri and writeBackup. createUniqueFile resolves names against
     * it, so it must be assigned before that method is called.
     */
    private var folderPath: String? = null
    /**
     * Suffix counter for name clashes. getFileUri resets it to 0, and createUniqueFile raises it
     * by one for each existing file it meets.
     */
    private var duplicateIndex = 0
    /**
     * Settings preferences, selected by the named qualifier; the backup folder is stored under the
     * cal_key string resource.
     */
    private val prefs: SharedPreferences by inject(qualifier = named("setting_pref"))
    /**
     * Fallback folder under external storage, used when no folder is stored or when the stored one
     * is not an existing directory.
     */
    var defaultFolder = Environment.getExternalStorageDirectory().path + "/AllBackup/Calendar"

    fun getFileUri(fileName: String): Uri? {
        // The stored folder, or defaultFolder when nothing is stored under cal_key.
        folderPath = prefs.getString(mContext.resources.getString(R.string.cal_key), defaultFolder)
        val file = File(folderPath)
        // A stored path that is missing or points at a plain file is overwritten in preferences
        // with the default. commit writes synchronously, so later reads of the key see the same
        // folder.
        if (!file.exists() || !file.isDirectory) {
            val e = prefs.edit()
            e?.putString(mContext.resources.getString(R.string.cal_key), defaultFolder)
            e?.commit()
            folderPath = defaultFolder
        }
        // Reset so that numbering for this new file starts without a suffix, whatever an earlier
        // call left behind.
        duplicateIndex = 0
        if (folderPath.isNullOrEmpty()) {
            folderPath = defaultFolder
        }
        val folder = File(folderPath)
        // A failed mkdirs is only recorded as a crash key; the method still goes on to build a
        // file and a URI inside that folder.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                crashlytics.setCustomKey(TAG, "Folders not created: " + folder.absolutePath)
            }
        }
        // Gets a name that does not exist yet, then hands it to FileUtils to become a URI.
        val openFile = createUniqueFile(fileName)
        return FileUtils.getFileUri(openFile, mContext)
    }

    /**
     * Adds a "(n)" suffix while a file of that name exists, recursing once per clash. Example with
     * "cal": if cal plus the extension and cal(1) plus the extension both exist, duplicateIndex
     * goes 0, 1, 2 and the result is cal(2) plus the extension. The suffix is always built from
     * the original fileName, so it never piles up as (1)(2).
     */
    fun createUniqueFile(fileName: String): File {
        val newFileName = if (duplicateIndex > 0) fileName + "(" + duplicateIndex + ")" else fileName
        // The extension check ignores case; a name that already ends with it is not given a second
        // one.
        val newFile: File = if (newFileName.endsWith(AppConstants.xmlExtension, true) ) {
            File(folderPath, newFileName)
        }
        else {
            File(folderPath, newFileName + AppConstants.xmlExtension)
        }
        // Only existence is checked here; the file itself is not created.
        if (newFile.exists()) {
            duplicateIndex++
            return createUniqueFile(fileName)
        }
        return newFile
    }

    /**
     * Null when the element has no attribute of that name. An attribute that is present but empty
     * gives an empty string.
     */
    fun getAttribute(item: Element, name: String): String? {
        return item.attributes.getNamedItem(name)?.nodeValue
    }

    /**
     * Returns the value of the first direct child of type TEXT_NODE. Nested elements are not
     * searched, and a null node, a node with no children or a node with no text child gives an
     * empty string rather than null.
     */
    fun getNodeText(node: Node?): String {
        if (node != null && node.hasChildNodes()) {
            var child = node.firstChild
            while (child !=null) {
                if (child.nodeType == Node.TEXT_NODE)
                    return child.nodeValue
                child = child.nextSibling
            }
        }
        return ""
    }

    /**
     * Null-safe on the node itself. A file with no allCalendars element gives null here, which
     * sends both readers down the older child-element path.
     */
    fun getNodeAttribute(node: Node?, name: String): String? {
        if (node != null && node.attributes.getNamedItem(name) != null) {
            return node.attributes.getNamedItem(name).nodeValue
        }
        return null
    }

    /**
     * getElementsByTagName searches all descendants, so the first matching element at any depth is
     * used. When there is no match, item(0) is null and the result is an empty string.
     */
    fun getElementText(item: Element, str: String): String {
        val node = item.getElementsByTagName(str).item(0)
        return getNodeText(node)
    }

    /**
     * Returns only the events from a backup file; Calendar elements are ignored. folderName is
     * used only in the crash keys. Any failure ends the read and returns the events gathered up to
     * that point, so an empty or short list is also what callers get on error.
     */
    fun readCalendarsFromXml(folderName: String, path: String): ArrayList<CalendarEvent> {
        var calendarEvent: CalendarEvent
        val list = ArrayList<CalendarEvent>()
        val file = File(path)

        try {
            // The file is decoded explicitly as UTF-8, which matches the encoding writeBackup
            // declares and writes.
            val fis = FileInputStream(file)
            val isr = InputStreamReader(fis, "UTF-8")
            val inputSource = InputSource(isr)
            inputSource.encoding = "UTF-8"
            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            // Parser warnings and errors go to LoggingErrorHandler. A fatal error still surfaces
            // as an exception into the catch below.
            dBuilder.setErrorHandler(LoggingErrorHandler())
            val doc = dBuilder.parse(inputSource)
            // The presence of the count attribute on the root, not its value, decides which layout
            // the file uses.
            val node0 = doc.getElementsByTagName("allCalendars").item(0)
            if (getNodeAttribute(node0, "count") != null) {
                // Attribute layout: each missing attribute leaves the matching field null.
                val nList = doc.getElementsByTagName("Events")
                for (temp in 0 until nList.length) {
                    calendarEvent = CalendarEvent()
                    val nNode = nList.item(temp)
                    // getElementsByTagName returns only element nodes, so this cast holds for
                    // every item.
                    val eElement = nNode as Element
                    // 0. Id
                    calendarEvent.calendarId = getAttribute(eElement, "calendar_id")
                    // 1. Title
                    calendarEvent.title = getAttribute(eElement, "title")
                    // 2. Description
                    calendarEvent.description = getAttribute(eElement, "description")
                    // 3. DtStart
                    calendarEvent.dtstart = getAttribute(eElement, "dtstart")
                    // 4. DtEnd
                    calendarEvent.dtend = getAttribute(eElement, "dtend")
                    // 5. ExDate
                    calendarEvent.exdate = getAttribute(eElement, "exdate")
                    // 6. RDate
                    calendarEvent.rdate = getAttribute(eElement, "rdate")
                    // 7. Location
                    calendarEvent.eventLocation = getAttribute(eElement, "eventLocation")
                    // 8. Time Zone
                    calendarEvent.eventTimezone = getAttribute(eElement, "eventTimezone")
                    // 9. Duration
                    calendarEvent.duration = getAttribute(eElement, "duration")
                    // 10. Deleted
                    calendarEvent.deleted = getAttribute(eElement, "deleted")
                    // 11. Ex Rule
                    calendarEvent.exrule = getAttribute(eElement, "exrule")
                    // 12. R Rule
                    calendarEvent.rrule = getAttribute(eElement, "rrule")
                    // 13. SelfAttendeeStatus
                    calendarEvent.selfAttendeeStatus = getAttribute(eElement, "selfAttendeeStatus")
                    // 14. Organizer
                    calendarEvent.organizer = getAttribute(eElement, "organizer")
                    // 15. HasAttendeeData
                    calendarEvent.hasAttendeeData = getAttribute(eElement, "hasAttendeeData")
                    // 16. Access Level
                    calendarEvent.accessLevel = getAttribute(eElement, "accessLevel")
                    // 17. All Day
                    calendarEvent.allDay = getAttribute(eElement, "allDay")
                    // 18. Event Status
                    calendarEvent.eventStatus = getAttribute(eElement, "eventStatus")
                    // 19. Availability
                    calendarEvent.availability = getAttribute(eElement, "availability")
                    // 20. Alarm
                    calendarEvent.hasAlarm = getAttribute(eElement, "hasAlarm")

                    list.add(calendarEvent)
                }
            } else {
                // Older layout: values come from child element text, so a missing child gives an
                // empty string rather than null.
                val nList = doc.getElementsByTagName("Events")
                for (temp in 0 until nList.length) {
                    calendarEvent = CalendarEvent()
                    val nNode = nList.item(temp)
                    val eElement = nNode as Element
                    // 0. Id
                    calendarEvent.calendarId = getElementText(eElement, "calendar_id")
                    // 1. Title
                    calendarEvent.title = getElementText(eElement, "title")
                    // 2. Description
                    calendarEvent.description = getElementText(eElement, "description")
                    // 3. DtStart
                    calendarEvent.dtstart = getElementText(eElement, "dtstart")
                    // 4. DtEnd
                    calendarEvent.dtend = getElementText(eElement, "dtend")
                    // 5. ExDate
                    calendarEvent.exdate = getElementText(eElement, "exdate")
                    // 6. RDate
                    calendarEvent.rdate = getElementText(eElement, "rdate")
                    // 7. Location
                    calendarEvent.eventLocation = getElementText(eElement, "eventLocation")
                    // 8. Time Zone
                    calendarEvent.eventTimezone = getElementText(eElement, "eventTimezone")
                    // 9. Duration
                    calendarEvent.duration = getElementText(eElement, "duration")
                    // 10. Deleted
                    calendarEvent.deleted = getElementText(eElement, "deleted")
                    // 11. Ex Rule
                    calendarEvent.exrule = getElementText(eElement, "exrule")
                    // 12. R Rule
                    calendarEvent.rrule = getElementText(eElement, "rrule")
                    // 13. SelfAttendeeStatus
                    calendarEvent.selfAttendeeStatus = getElementText(eElement, "selfAttendeeStatus")
                    // 14. Organizer
                    calendarEvent.organizer = getElementText(eElement, "organizer")
                    // 15. HasAttendeeData
                    calendarEvent.hasAttendeeData = getElementText(eElement, "hasAttendeeData")
                    // 16. Access Level
                    calendarEvent.accessLevel = getElementText(eElement, "accessLevel")
                    // 17. All Day
                    calendarEvent.allDay = getElementText(eElement, "allDay")
                    // 18. Event Status
                    calendarEvent.eventStatus = getElementText(eElement, "eventStatus")
                    // 19. Availability
                    calendarEvent.availability = getElementText(eElement, "availability")
                    // 20. Alarm
                    calendarEvent.hasAlarm = getElementText(eElement, "hasAlarm")

                    list.add(calendarEvent)
                }
            }
        } catch (e: Exception) {
            // Records context for the failure: device language, the length reported for
            // folderName, and whether read and write storage permissions are granted.
            crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
            crashlytics.setCustomKey("Folder files", "Size: "+File(folderName).length())
            crashlytics.setCustomKey("Read Storage", "Granted: "+(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED))
            crashlytics.setCustomKey("Write Storage", "Granted: "+(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED))
            LogHelper.logException(TAG, e)
        }

        // Partial results stay in the list, because each event is added as soon as it is built.
        return list
    }

    /**
     * Inserts the calendars first and then the events, both in document order. Result: RESTORE_OK
     * when every event insert succeeds, RESTORE_CANCELLED on coroutine cancellation, DATA_CORRUPT
     * on a SAXException, and RESTORE_FAIL on any other uncaught error. Rows inserted before a
     * failure are not removed.
     */
    suspend fun readCalData(xmlPath: String, progressListener: ProgressListener): AppUtils.RestoreResult{
        val calEventsCount = Ref.IntRef()
        val currentCalEventCount = Ref.IntRef()

        // Starts FileUploadService with the backup path in the "mFilePath" extra. It is called
        // when a date block fails or when the file cannot be parsed as XML.
        fun sendServiceIntent(){
            val intent = Intent(mContext, FileUploadService::class.java)
            intent.putExtra("mFilePath", xmlPath)
            FileUploadService.start(mContext, intent)
        }

        // Used only by the attribute-layout date block. It logs the device model and language
        // before the exception.
        fun handleErrorLogging(e: Exception){
            crashlytics.setCustomKey(TAG, "Model: " + Build.MODEL)
            crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
            LogHelper.logException(TAG, e)
        }

        try {
            val xmlFile = File(xmlPath)
            val fileStream = FileInputStream(xmlFile)
            val reader: Reader = InputStreamReader(fileStream, "UTF-8")
            val inputSource = InputSource(reader)
            inputSource.encoding = "UTF-8"
            val dbFactory = DocumentBuilderFactory.newInstance()
            val dBuilder = dbFactory.newDocumentBuilder()
            dBuilder.setErrorHandler(LoggingErrorHandler())
            val doc = dBuilder.parse(inputSource)

            val node0 = doc.getElementsByTagName("allCalendars").item(0)

            // Same layout test as readCalendarsFromXml: a count attribute on allCalendars means
            // attributes, its absence means child elements.
            if (getNodeAttribute(node0, "count") != null) {
                val nList = doc.getElementsByTagName("Calendar")
                // Replaced on every iteration, so the initial value is never used for an insert.
                var uri: Uri = Calendars.CONTENT_URI
                for (temp in 0 until nList.length) {
                    val nNode = nList.item(temp)
                    val eElement = nNode as Element
                    val values = ContentValues()
                    // The lookup names are the Calendars column constants, which are also the
                    // attribute names writeBackup writes, so keys match one to one.
                    values.put(Calendars.ACCOUNT_NAME, getAttribute(eElement, Calendars.ACCOUNT_NAME))
                    values.put(Calendars.ACCOUNT_TYPE, getAttribute(eElement, Calendars.ACCOUNT_TYPE))
                    values.put(Calendars.NAME, getAttribute(eElement, Calendars.NAME))
                    values.put(Calendars.CALENDAR_DISPLAY_NAME, getAttribute(eElement, Calendars.CALENDAR_DISPLAY_NAME))
                    values.put(Calendars.OWNER_ACCOUNT, getAttribute(eElement, Calendars.OWNER_ACCOUNT))
                    var color = getAttribute(eElement, Calendars.CALENDAR_COLOR)
                    // Only a missing attribute gets the fixed default colour; an attribute that is
                    // present but empty is passed on as an empty string.
                    if (color == null) {color = "-11749922"}
                    values.put(Calendars.CALENDAR_COLOR, color)
                    values.put(Calendars.CALENDAR_ACCESS_LEVEL, getAttribute(eElement, Calendars.CALENDAR_ACCESS_LEVEL))
                    values.put(Calendars.CALENDAR_TIME_ZONE, getAttribute(eElement, Calendars.CALENDAR_TIME_ZONE))
                    values.put(Calendars.SYNC_EVENTS, getAttribute(eElement, Calendars.SYNC_EVENTS))

                    // The calendar provider accepts calendar inserts only from sync adapters. This
                    // URI therefore marks the caller as one and names the account that the new
                    // calendar belongs to.
                    uri = Calendars.CONTENT_URI.buildUpon()
                            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                            .appendQueryParameter(Calendars.ACCOUNT_NAME, getAttribute(eElement, Calendars.ACCOUNT_NAME))
                            .appendQueryParameter(Calendars.ACCOUNT_TYPE, getAttribute(eElement, Calendars.ACCOUNT_TYPE))
                            .build()
                    // A failing calendar insert is logged with its name, colour and zone, and the
                    // loop moves on to the next calendar.
                    try {
                    mContext.contentResolver.insert(uri, values)
                    } catch (e: Exception) {
                        crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
                        crashlytics.setCustomKey(TAG, "Calendar Name: " + getAttribute(eElement, Calendars.NAME))
                        crashlytics.setCustomKey(TAG, "Calendar Color: " + getAttribute(eElement, Calendars.CALENDAR_COLOR))
                        crashlytics.setCustomKey(TAG, "Calendar Zone: " + getAttribute(eElement, Calendars.CALENDAR_TIME_ZONE))
                        LogHelper.logException(TAG, e)
                    }
                }
                val nList1 = doc.getElementsByTagName("Events")
                // The total number of events, used as the denominator for every progress callback.
                calEventsCount.element = nList1.length
                for (temp in 0 until nList1.length) {
                    val nNode1 = nList1.item(temp)
                    val eElement1 = nNode1 as Element

                    val values1 = ContentValues()
                    // Events go to the plain Events URI. calendar_id is copied unchanged from the
                    // file.
                    values1.put(CalendarContract.Events.CALENDAR_ID, getAttribute(eElement1, CalendarContract.Events.CALENDAR_ID))
                    values1.put(CalendarContract.Events.TITLE, getAttribute(eElement1, CalendarContract.Events.TITLE))
                    values1.put(CalendarContract.Events.DESCRIPTION, getAttribute(eElement1, CalendarContract.Events.DESCRIPTION))

                    // If anything in the date block throws unexpectedly, the upload service is
                    // started and the error is logged. The event is still inserted with whatever
                    // date values were put before the failure.
                    try {
                        // Dt Start
                        val decoded = AppUtils.parseDateToMillis(getAttribute(eElement1, CalendarContract.Events.DTSTART), crashlytics)
                        // A null result from parseDateToMillis leaves DTSTART out of the insert
                        // altogether.
                        if (decoded != null) {
                            values1.put(CalendarContract.Events.DTSTART, decoded)
                        }

                        // Dt End
                        val decodedEnd = AppUtils.parseDateToMillis(getAttribute(eElement1, CalendarContract.Events.DTEND), crashlytics)
                        if (decodedEnd != null){
                            values1.put(CalendarContract.Events.DTEND, decodedEnd)
                        }

                        // Ex Date
                        val iCalEventExDate =
                                getAttribute(eElement1, CalendarContract.Events.EXDATE)
                        // Empty values and values starting with "0" are skipped. Parsing tries the
                        // locale date-time format first and then isoDateTimeFormat; if both fail,
                        // the failure is logged and EXDATE is left out.
                        if (!iCalEventExDate.isNullOrEmpty() && !iCalEventExDate.startsWith("0")) {
                            try {
                                values1.put(CalendarContract.Events.EXDATE,
                                        AppUtils.createLocaleDateTimeFormat().parse(iCalEventExDate).time)
                            } catch (e: Exception) {
                                try {
                                    values1.put(CalendarContract.Events.EXDATE,
                                            AppUtils.isoDateTimeFormat.parse(iCalEventExDate).time)
                                } catch (e2: Exception) {
                                    crashlytics.setCustomKey("Event Ex Dt", "Line 154: $iCalEventExDate")
                                    crashlytics.setCustomKey("Language", Locale.getDefault().displayLanguage)
                                    LogHelper.logException(TAG, e2)
                                }
                            }
                        }

                        // R Date
                        val iCalEventRDate = getAttribute(eElement1, CalendarContract.Events.RDATE)
                        // RDATE tries only the locale format, with no ISO fallback.
                        if (!iCalEventRDate.isNullOrEmpty() && !iCalEventRDate.startsWith("0")) {
                            try {
                                values1.put(CalendarContract.Events.RDATE,
                                        AppUtils.createLocaleDateTimeFormat().parse(iCalEventRDate).time)
                            } catch (e: Exception) {
                                crashlytics.setCustomKey("Event R Dt", "Line 167: $iCalEventRDate")
                                crashlytics.setCustomKey("Language", Locale.getDefault().displayLanguage)
                                LogHelper.logException(TAG, e)
                            }
                        }
                    } catch (e: Exception) { sendServiceIntent()
                        handleErrorLogging(e)}

                    values1.put(CalendarContract.Events.EVENT_LOCATION, getAttribute(eElement1, CalendarContract.Events.EVENT_LOCATION))
                    values1.put(CalendarContract.Events.EVENT_TIMEZONE, getAttribute(eElement1, CalendarContract.Events.EVENT_TIMEZONE))

                    // The branches use the raw attributes. Duration "D" with dtend absent or
                    // starting with "0" puts DURATION "D". Duration empty and dtend absent puts
                    // DTEND as the current time. With duration empty and dtend present, neither
                    // key is changed here.
                    val duration = getAttribute(eElement1, CalendarContract.Events.DURATION)
                    val eventDtEnd = getAttribute(eElement1, CalendarContract.Events.DTEND)
                    if (!duration.isNullOrEmpty()) {
                        // An event with an end time keeps the one parsed above; the provider takes an
                        // end time or a duration, not both
                        if (eventDtEnd.isNullOrEmpty() || eventDtEnd.startsWith("0")) {
                            values1.put(CalendarContract.Events.DURATION, duration)
                        }
                    } else if (eventDtEnd.isNullOrEmpty()) {
                        // When the file gives neither an end nor a duration, the current clock
                        // time becomes the end.
                        values1.put(CalendarContract.Events.DTEND, Date().time)
                    }
                    // The remaining attributes are copied as strings, and any missing one goes in
                    // as a null value.
                    values1.put(CalendarContract.Events.DELETED, getAttribute(eElement1, CalendarContract.Events.DELETED))
                    values1.put(CalendarContract.Events.EXRULE, getAttribute(eElement1, CalendarContract.Events.EXRULE))
                    values1.put(CalendarContract.Events.RRULE, getAttribute(eElement1, CalendarContract.Events.RRULE))
                    values1.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, getAttribute(eElement1, CalendarContract.Events.SELF_ATTENDEE_STATUS))
                    values1.put(CalendarContract.Events.ORGANIZER, getAttribute(eElement1, CalendarContract.Events.ORGANIZER))
                    values1.put(CalendarContract.Events.HAS_ATTENDEE_DATA, getAttribute(eElement1, CalendarContract.Events.HAS_ATTENDEE_DATA))
                    values1.put(CalendarContract.Events.ACCESS_LEVEL, getAttribute(eElement1, CalendarContract.Events.ACCESS_LEVEL))
                    values1.put(CalendarContract.Events.ALL_DAY, getAttribute(eElement1, CalendarContract.Events.ALL_DAY))
                    values1.put(CalendarContract.Events.STATUS, getAttribute(eElement1, CalendarContract.Events.STATUS))
                    values1.put(CalendarContract.Events.AVAILABILITY, getAttribute(eElement1, CalendarContract.Events.AVAILABILITY))
                    values1.put(CalendarContract.Events.HAS_ALARM, getAttribute(eElement1, CalendarContract.Events.HAS_ALARM))

                    // This insert is not wrapped per event. A failure ends the whole restore
                    // through the generic catch with RESTORE_FAIL, and the events already inserted
                    // stay in place.
                    mContext.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values1)
                    // Progress runs on the main dispatcher. Entering withContext also checks for
                    // cancellation, which surfaces below as RESTORE_CANCELLED.
                    currentCalEventCount.element++
                    withContext(Dispatchers.Main) { progressListener.onProgress(currentCalEventCount.element, calEventsCount.element) }
                }
            } else {
                // Get the old file structure below.
                val nList = doc.getElementsByTagName("Calendar")
                // Older layout: the same calendar columns, read from child element text.
                var uri: Uri = Calendars.CONTENT_URI
                for (temp in 0 until nList.length) {
                    val nNode = nList.item(temp)
                    val eElement = nNode as Element
                    val values = ContentValues()
                    // getElementText never returns null, so absent children are stored as empty
                    // strings.
                    values.put(Calendars.ACCOUNT_NAME, getElementText(eElement, Calendars.ACCOUNT_NAME))
                    values.put(Calendars.ACCOUNT_TYPE, getElementText(eElement, Calendars.ACCOUNT_TYPE))
                    values.put(Calendars.NAME, getElementText(eElement, Calendars.NAME))
                    values.put(Calendars.CALENDAR_DISPLAY_NAME, getElementText(eElement, Calendars.CALENDAR_DISPLAY_NAME))
                    values.put(Calendars.OWNER_ACCOUNT, getElementText(eElement, Calendars.OWNER_ACCOUNT))
                    var color: String? = getElementText(eElement, Calendars.CALENDAR_COLOR)
                    if (color == null) {
                        color = "-11749922"
                    }
                    values.put(Calendars.CALENDAR_COLOR, color)
                    values.put(Calendars.CALENDAR_ACCESS_LEVEL, getElementText(eElement, Calendars.CALENDAR_ACCESS_LEVEL))
                    values.put(Calendars.CALENDAR_TIME_ZONE, getElementText(eElement, Calendars.CALENDAR_TIME_ZONE))
                    values.put(Calendars.SYNC_EVENTS, getElementText(eElement, Calendars.SYNC_EVENTS))
                    uri = Calendars.CONTENT_URI.buildUpon()
                            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                            .appendQueryParameter(Calendars.ACCOUNT_NAME, getElementText(eElement, Calendars.ACCOUNT_NAME))
                            .appendQueryParameter(Calendars.ACCOUNT_TYPE, getElementText(eElement, Calendars.ACCOUNT_TYPE))
                            .build()
                    // As in the attribute branch, one failed calendar insert is logged and
                    // skipped.
                    try {
                        mContext.contentResolver.insert(uri, values)
                    } catch (e: Exception) {
                        crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
                        crashlytics.setCustomKey(TAG, "Calendar Name: " + getAttribute(eElement, Calendars.NAME))
                        crashlytics.setCustomKey(TAG, "Calendar Color: " + getAttribute(eElement, Calendars.CALENDAR_COLOR))
                        crashlytics.setCustomKey(TAG, "Calendar Zone: " + getAttribute(eElement, Calendars.CALENDAR_TIME_ZONE))
                        LogHelper.logException(TAG, e)
                    }
                }
                val nList1 = doc.getElementsByTagName("Events")
                calEventsCount.element = nList1.length
                for (temp in 0 until nList1.length) {
                    val nNode1 = nList1.item(temp)
                    val eElement1 = nNode1 as Element
                    val values1 = ContentValues()
                    values1.put(CalendarContract.Events.CALENDAR_ID, getElementText(eElement1, CalendarContract.Events.CALENDAR_ID))
                    values1.put(CalendarContract.Events.TITLE, getElementText(eElement1, CalendarContract.Events.TITLE))
                    values1.put(CalendarContract.Events.DESCRIPTION, getElementText(eElement1, CalendarContract.Events.DESCRIPTION))
                    // All four dates share one try block, so the first value that fails to parse
                    // stops the remaining dates for this event. Start, end and RDATE use only the
                    // locale format.
                    try {
                        val dStart = getElementText(eElement1, CalendarContract.Events.DTSTART)
                        // An empty value or one starting with "0" is treated as no date.
                        if (dStart.isNotEmpty() && !dStart.startsWith("0")) {
                            values1.put(CalendarContract.Events.DTSTART, AppUtils.createLocaleDateTimeFormat().parse(dStart).time)
                        }
                        val dEnd = getElementText(eElement1, CalendarContract.Events.DTEND)
                        if (dEnd.isNotEmpty() && !dEnd.startsWith("0")) {
                            values1.put(CalendarContract.Events.DTEND, AppUtils.createLocaleDateTimeFormat().parse(dEnd).time)
                        }
                        val iCalEventExDate = getElementText(eElement1, CalendarContract.Events.EXDATE)
                        // Only EXDATE in this block falls back to isoDateTimeFormat after the
                        // locale format fails.
                        if (iCalEventExDate.isNotEmpty() && !iCalEventExDate.startsWith("0")) {
                            try {
                                values1.put(CalendarContract.Events.EXDATE, AppUtils.createLocaleDateTimeFormat().parse(iCalEventExDate).time)
                            } catch (e: Exception) {
                                try {
                                    values1.put(CalendarContract.Events.EXDATE, AppUtils.isoDateTimeFormat.parse(iCalEventExDate).time)
                                } catch (e1: Exception) {
                                    crashlytics.setCustomKey(TAG, "Date at line 295: $iCalEventExDate")
                                    crashlytics.setCustomKey(TAG, "Language Of Device: " + Locale.getDefault().displayLanguage)
                                    LogHelper.logException(TAG, e1)
                                }
                            }
                        }
                        // Get R Date
                        val iCalEventRDate = getElementText(eElement1, CalendarContract.Events.RDATE)
                        if (iCalEventRDate.isNotEmpty() && !iCalEventRDate.startsWith("0")) {
                            values1.put(CalendarContract.Events.RDATE, AppUtils.createLocaleDateTimeFormat().parse(iCalEventRDate).time)
                        }
                    } catch (e: Exception) {
                        // Same handling as the attribute branch: the upload service is started,
                        // the file size, model and language are recorded, and the event is still
                        // inserted.
                        sendServiceIntent()
                        crashlytics.setCustomKey(TAG, "File Size: " + File(xmlPath).length() + " : Model: " + Build.MODEL)
                        crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
                        LogHelper.logException(TAG, e)
                    }
                    values1.put(CalendarContract.Events.EVENT_LOCATION, getElementText(eElement1, CalendarContract.Events.EVENT_LOCATION))
                    values1.put(CalendarContract.Events.EVENT_TIMEZONE, getElementText(eElement1, CalendarContract.Events.EVENT_TIMEZONE))
                    // Unlike the attribute branch, this checks dtend only for emptiness. A dtend
                    // starting with "0" counts as present, so in that case neither DURATION nor
                    // the current-time DTEND is put.
                    val duration = getElementText(eElement1, CalendarContract.Events.DURATION)
                    if (duration.isNotEmpty()) {
                        if (getElementText(eElement1, CalendarContract.Events.DTEND).isEmpty()) {
                            values1.put(CalendarContract.Events.DURATION, duration)
                        }
                    } else {
                        if (getElementText(eElement1, CalendarContract.Events.DTEND).isEmpty()) {
                            values1.put(CalendarContract.Events.DTEND, Date().time)
                        }
                    }
                    values1.put(CalendarContract.Events.DELETED, getElementText(eElement1, CalendarContract.Events.DELETED))
                    values1.put(CalendarContract.Events.EXRULE, getElementText(eElement1, CalendarContract.Events.EXRULE))
                    values1.put(CalendarContract.Events.RRULE, getElementText(eElement1, CalendarContract.Events.RRULE))
                    values1.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, getElementText(eElement1, CalendarContract.Events.SELF_ATTENDEE_STATUS))
                    values1.put(CalendarContract.Events.ORGANIZER, getElementText(eElement1, CalendarContract.Events.ORGANIZER))
                    values1.put(CalendarContract.Events.HAS_ATTENDEE_DATA, getElementText(eElement1, CalendarContract.Events.HAS_ATTENDEE_DATA))
                    values1.put(CalendarContract.Events.ACCESS_LEVEL, getElementText(eElement1, CalendarContract.Events.ACCESS_LEVEL))
                    values1.put(CalendarContract.Events.ALL_DAY, getElementText(eElement1, CalendarContract.Events.ALL_DAY))
                    values1.put(CalendarContract.Events.STATUS, getElementText(eElement1, CalendarContract.Events.STATUS))
                    values1.put(CalendarContract.Events.AVAILABILITY, getElementText(eElement1, CalendarContract.Events.AVAILABILITY))
                    values1.put(CalendarContract.Events.HAS_ALARM, getElementText(eElement1, CalendarContract.Events.HAS_ALARM))
                    // Not wrapped per event; a failure ends the restore with RESTORE_FAIL.
                    mContext.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values1)
                    currentCalEventCount.element++
                    withContext(Dispatchers.Main) { progressListener.onProgress(currentCalEventCount.element, calEventsCount.element) }
                }
            }

            // Reached only after every calendar and event element has been processed.
            return AppUtils.RestoreResult.RESTORE_OK
        } catch (e: CancellationException) {
            // Cancellation usually comes from the progress withContext call and stops the restore
            // with the rows inserted so far kept.
            return AppUtils.RestoreResult.RESTORE_CANCELLED
        } catch (e: SAXException) {
            // Malformed XML: the upload service is started and the result is DATA_CORRUPT.
            sendServiceIntent()
            crashlytics.setCustomKey(TAG, "File Size: " + File(xmlPath).length() + " : Model: " + Build.MODEL)
            crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
            LogHelper.logException(TAG, e)

            return AppUtils.RestoreResult.DATA_CORRUPT
        } catch (e: Exception) {
            // Any other error, such as a missing file or a failed event insert, gives
            // RESTORE_FAIL.
            crashlytics.setCustomKey(TAG, "File Size: " + File(xmlPath).length() + " : Model: " + Build.MODEL)
            crashlytics.setCustomKey(TAG, "Device Language: " + Locale.getDefault().displayLanguage)
            LogHelper.logException(TAG, e)
            return AppUtils.RestoreResult.RESTORE_FAIL
        }
    }

    /**
     * Reads every row of the Calendars table, with no selection and no sort. A null cursor gives
     * an empty list.
     */
    fun queryCalendars(): ArrayList<CalendarData> {
        val list: ArrayList<CalendarData> = ArrayList()
        val projection: Array<String?> = arrayOf(
                Calendars._ID, // 0
                Calendars.ACCOUNT_NAME, // 1
                Calendars.ACCOUNT_TYPE, // 2
                Calendars.NAME, // 3
                Calendars.CALENDAR_DISPLAY_NAME, // 4
                Calendars.OWNER_ACCOUNT, // 5
                Calendars.CALENDAR_COLOR, // 6
                Calendars.CALENDAR_ACCESS_LEVEL, // 7
                Calendars.CALENDAR_TIME_ZONE, // 8
                Calendars.SYNC_EVENTS) // 9

        // Column indices used below follow the projection order: _ID at 0, through SYNC_EVENTS at
        // 9.
        val uri: Uri = Calendars.CONTENT_URI
        val selection = null
        val selectionArgs: Array<String?>? = null
        val sortOrder: String? = null


        // Submit the query and get a Cursor object back.
        val cursorCal = mContext.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)

        var calId: String
        var calAcName: String
        var calAcType: String
        var calName: String
        var calDisplayName: String
        var calOwnerAcc: String
        var calColor: String
        var calAccessLevel: String
        var calTimeZone: String
        var calSyncEvents: String
        if (cursorCal != null) {
            cursorCal.moveToFirst()
            val nrRows: Int = cursorCal.count
            // The array only sets the loop count to the cursor's row count; its elements are never
            // read. Zero rows means no iterations.
            val data = arrayOfNulls<String>(nrRows)
            for (i in data.indices) {
                // _ID is taken as it is; the other columns turn null into an empty string.
                calId = cursorCal.getString(0)
                calAcName = cursorCal.getString(1).orEmpty()
                calAcType = cursorCal.getString(2).orEmpty()
                calName = cursorCal.getString(3).orEmpty()
                calDisplayName = cursorCal.getString(4).orEmpty()
                calOwnerAcc = cursorCal.getString(5).orEmpty()
                calColor = cursorCal.getString(6).orEmpty()
                calAccessLevel = cursorCal.getString(7).orEmpty()
                calTimeZone = cursorCal.getString(8).orEmpty()
                calSyncEvents = cursorCal.getString(9).orEmpty()
                val calendar = CalendarData(calId, calAcName, calAcType, calName, calDisplayName, calOwnerAcc, calColor,
                        calAccessLevel, calTimeZone, calSyncEvents)
                list.add(calendar)
                // Moves to the next row after each calendar, starting from the row moveToFirst
                // selected.
                cursorCal.moveToNext()
            }
            // Closed only when the query returned a cursor.
            cursorCal.close()
        }
        return list
    }

    /**
     * Reads all events into CalendarEvent objects, turning start and end from millisecond strings
     * into the locale date-time format. Progress goes to the main dispatcher after each row.
     * Cancellation or any other error stops the read and returns the events read so far.
     */
    suspend fun readCalendarEvents(progressListener: ProgressListener): ArrayList<CalendarEvent> {
        val list: ArrayList<CalendarEvent> = ArrayList()
        val projection: Array<String?> = arrayOf(Events._ID,
                Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART,
                Events.DTEND, Events.EVENT_LOCATION, Events.EVENT_TIMEZONE, Events.DURATION,
                Events.DELETED, Events.EXDATE, Events.EXRULE, Events.RDATE, Events.RRULE,
                Events.SELF_ATTENDEE_STATUS, Events.ORGANIZER, Events.HAS_ATTENDEE_DATA,
                Events.ACCESS_LEVEL, Events.ALL_DAY, Events.STATUS, Events.AVAILABILITY,
                Events.HAS_ALARM)

        val uri: Uri = Events.CONTENT_URI
        val selection = null
        val selectionArgs: Array<String?>? = null
        val sortOrder: String? = null
        // Hold the total and the running count across the suspending progress calls.
        val allEventsCount = Ref.IntRef()
        val currentEventCount = Ref.IntRef()

        // Query Calendar Events
        val iCalEventCursor = mContext.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
                ?: return list
        // A null cursor has already returned the empty list above, so from here the cursor is
        // non-null and is closed after the try.
        try {
            // The total is fixed before reading starts.
            allEventsCount.element = iCalEventCursor.count
            iCalEventCursor.moveToFirst()
            while (!iCalEventCursor.isAfterLast) {
                val calEvId = iCalEventCursor.getString(0)
                val calEvCalId = iCalEventCursor.getString(1).orEmpty()
                val calEvTitle = iCalEventCursor.getString(2).orEmpty()
                val calEvDescription = iCalEventCursor.getString(3).orEmpty()
                var calEvDtStart = ""
                // Column 4 holds milliseconds as text. A non-numeric value throws
                // NumberFormatException, which ends the loop through the generic catch.
                if (iCalEventCursor.getString(4) != null) {
                    if (iCalEventCursor.getString(4) != "") {
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = iCalEventCursor.getString(4).toLong()
                        val dateTimeFormat = AppUtils.createLocaleDateTimeFormat()
                        val result = cal.time
                        calEvDtStart = dateTimeFormat.format(result)
                    }
                }
                var calEvDtEnd = ""
                // The end time is converted the same way as the start; null or empty leaves it as
                // an empty string.
                if (iCalEventCursor.getString(5) != null) {
                    if (iCalEventCursor.getString(5) != "") {
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = iCalEventCursor.getString(5).toLong()
                        val dateTimeFormat = AppUtils.createLocaleDateTimeFormat()
                        val result = cal.time
                        calEvDtEnd = dateTimeFormat.format(result)
                    }
                }
                val calEvLocation = iCalEventCursor.getString(6).orEmpty()
                // A missing event time zone is replaced with the device's default zone ID, so the
                // backup always carries a zone.
                val calEvTimeZone = iCalEventCursor.getString(7) ?:TimeZone.getDefault().id
                val calEvDuration = iCalEventCursor.getString(8).orEmpty()
                val calEvDeleted = iCalEventCursor.getString(9).orEmpty()
                var calEvExDate = ""
                val iCalexDate = iCalEventCursor.getString(10)
                // Besides null and empty, the literal text "null" is also treated as no exception
                // date.
                if (iCalexDate != null && iCalexDate != "null" && iCalexDate != "") {
                    calEvExDate = iCalEventCursor.getString(10)
                }
                val calEvExRule = iCalEventCursor.getString(11).orEmpty()
                val calEvRDate = iCalEventCursor.getString(12).orEmpty()
                val calEvRRule = iCalEventCursor.getString(13).orEmpty()
                val calEvSelfAttendeeStatus = iCalEventCursor.getString(14).orEmpty()
                val calEvOrganizer = iCalEventCursor.getString(15).orEmpty()
                val calEvHasAttendee = iCalEventCursor.getString(16).orEmpty()
                val calEvAccLevel = iCalEventCursor.getString(17).orEmpty()
                val calEvAllDay = iCalEventCursor.getString(18).orEmpty()
                val calEvStatus = iCalEventCursor.getString(19).orEmpty()
                val calEvAvailability = iCalEventCursor.getString(20).orEmpty()
                val calEvHasAlarm = iCalEventCursor.getString(21).orEmpty()

                // Arguments follow the projection order, with the two dates already converted.
                list.add(CalendarEvent(calEvId, calEvCalId, calEvTitle,
                        calEvDescription, calEvDtStart, calEvDtEnd, calEvLocation,
                        calEvTimeZone, calEvDuration, calEvDeleted, calEvExDate,
                        calEvExRule, calEvRDate, calEvRRule, calEvSelfAttendeeStatus,
                        calEvOrganizer, calEvHasAttendee, calEvAccLevel, calEvAllDay,
                        calEvStatus, calEvAvailability, calEvHasAlarm))
                iCalEventCursor.moveToNext()
                // Counted after each row. Three events give onProgress calls with (1, 3), (2, 3)
                // and (3, 3).
                currentEventCount.element++
                withContext(Dispatchers.Main) { progressListener.onProgress(currentEventCount.element, allEventsCount.element) }
            }
        } catch (e: CancellationException) {
            // reading was cancelled; keep what was read so far
        } catch (e: Exception) {
            // Other errors are logged, and the partial list is returned after the cursor is
            // closed.
            LogHelper.logException(TAG, e)
        }
        // Runs after either catch, so the cursor is closed on every path past the null check.
        iCalEventCursor.close()

        return list
    }

    /**
     * Returns 0 without querying when PermissionChecker.hasCalendarPermission reports false, and
     * also when the query returns a null cursor.
     */
    fun countEvents(): Int {
        if (!PermissionChecker.hasCalendarPermission(mContext)) {
            return 0
        }
        var smsCallCount = 0
        // Only the row count is used; the columns themselves are never read.
        val sProjection: Array<String?> = arrayOf(Events._ID,
                Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART,
                Events.DTEND, Events.EVENT_LOCATION, Events.EVENT_TIMEZONE, Events.DURATION,
                Events.DELETED, Events.EXDATE, Events.EXRULE, Events.RDATE, Events.RRULE,
                Events.SELF_ATTENDEE_STATUS, Events.ORGANIZER, Events.HAS_ATTENDEE_DATA,
                Events.ACCESS_LEVEL, Events.ALL_DAY, Events.STATUS, Events.AVAILABILITY,
                Events.HAS_ALARM)

        // Query Calendar Events
        val sCursor = mContext.contentResolver.query(Events.CONTENT_URI, sProjection, null, null, null)

        if (sCursor != null) {
            // The count covers every row that the Events query returns.
            smsCallCount = sCursor.count
        }
        sCursor?.close()
        return smsCallCount
    }

    /**
     * Builds the whole document in memory and only then opens backupFile. Results: BACKUP_OK,
     * BACKUP_CANCELLED, BACKUP_OUT_OF_SPACE when an IOException is caused by ENOSPC, or
     * BACKUP_FAIL.
     */
    fun writeBackup(backupFile: Uri, calendarList: ArrayList<CalendarData>, calEventList: ArrayList<CalendarEvent>): AppUtils.BackupResult {
        // Used here only in the crash key when the write fails.
        folderPath = prefs.getString(mContext.resources.getString(R.string.cal_key), defaultFolder)

        val xmlSerializer = Xml.newSerializer()
        // Because the output goes to a StringWriter, a serialization error leaves the target URI
        // unopened.
        val writer = StringWriter()
        try {
            xmlSerializer.setOutput(writer)
            //Start Document
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
            xmlSerializer.startDocument("UTF-8", true)

            xmlSerializer.startTag("", "allCalendars")
            // Two calendars and five events give count "7". The readers only test that the
            // attribute exists; its value only marks the attribute layout.
            xmlSerializer.attribute("", "count", (calendarList.size + calEventList.size).toString())

            for (element in calendarList) {
                //Open Tag <Calendar>
                xmlSerializer.startTag("", "Calendar")
                // These attribute names are the Calendars column constants that readCalData looks
                // up.
                xmlSerializer.attribute("", "_id", element.id)
                xmlSerializer.attribute("", "account_name", element.accountName)
                xmlSerializer.attribute("", "account_type", element.accountType)
                xmlSerializer.attribute("", "name", element.name)
                xmlSerializer.attribute("", "calendar_displayName", element.displayName)
                xmlSerializer.attribute("", "ownerAccount", element.ownerAccount)
                xmlSerializer.attribute("", "calendar_color", element.color)
                xmlSerializer.attribute("", "calendar_access_level", element.accessLevel)
                xmlSerializer.attribute("", "calendar_timezone", element.timezone)
                xmlSerializer.attribute("", "sync_events", element.syncEvents)
                //Close Tag </Calendar>
                xmlSerializer.endTag("", "Calendar")
            }

            for (element1 in calEventList) {
                //Open Tag <Events>
                xmlSerializer.startTag("", "Events")
                xmlSerializer.attribute("", "_id", element1.id)
                xmlSerializer.attribute("", "calendar_id", element1.calendarId)
                // Emoji are stripped from title and description only; the other fields are written
                // unchanged.
                xmlSerializer.attribute("", "title", AppUtils.stripEmojis(element1.title))
                xmlSerializer.attribute("", "description", AppUtils.stripEmojis(element1.description))
                // Dates are written in the locale format that readCalendarEvents produced, not as
                // milliseconds.
                xmlSerializer.attribute("", "dtstart", element1.dtstart)
                xmlSerializer.attribute("", "dtend", element1.dtend)
                xmlSerializer.attribute("", "eventLocation", element1.eventLocation)
                xmlSerializer.attribute("", "eventTimezone", element1.eventTimezone)
                xmlSerializer.attribute("", "duration", element1.duration)
                xmlSerializer.attribute("", "deleted", element1.deleted)
                xmlSerializer.attribute("", "exdate", element1.exdate)
                xmlSerializer.attribute("", "exrule", element1.exrule)
                xmlSerializer.attribute("", "rdate", element1.rdate)
                xmlSerializer.attribute("", "rrule", element1.rrule)
                xmlSerializer.attribute("", "selfAttendeeStatus", element1.selfAttendeeStatus)
                xmlSerializer.attribute("", "organizer", element1.organizer)
                xmlSerializer.attribute("", "hasAttendeeData", element1.hasAttendeeData)
                xmlSerializer.attribute("", "accessLevel", element1.accessLevel)
                xmlSerializer.attribute("", "allDay", element1.allDay)
                xmlSerializer.attribute("", "eventStatus", element1.eventStatus)
                xmlSerializer.attribute("", "availability", element1.availability)
                xmlSerializer.attribute("", "hasAlarm", element1.hasAlarm)
                //Close Tag </Events>
                xmlSerializer.endTag("", "Events")
            }
            //Close Tag </allCalendars>
            xmlSerializer.endTag("", "allCalendars")
            xmlSerializer.endDocument()
            val inputString = writer.toString()
            // If the resolver returns null, the !! throws NullPointerException, which lands in the
            // generic catch as BACKUP_FAIL.
            val outputStream = mContext.contentResolver.openOutputStream(backupFile)!!
            // Kotlin's toByteArray defaults to UTF-8, which matches the encoding declared in
            // startDocument.
            outputStream.write(inputString.toByteArray())
            outputStream.close()

            return AppUtils.BackupResult.BACKUP_OK
        } catch (_: CancellationException) {
            return AppUtils.BackupResult.BACKUP_CANCELLED
        } catch (e: IOException) {
            // Example: an IOException whose cause is an ErrnoException with errno ENOSPC maps to
            // BACKUP_OUT_OF_SPACE. Any other IOException, including one with no cause, maps to
            // BACKUP_FAIL.
            val isOutOfSpace = e.cause?.let { it is ErrnoException && it.errno == OsConstants.ENOSPC } ?: false
            return when (isOutOfSpace) {
                true -> AppUtils.BackupResult.BACKUP_OUT_OF_SPACE
                false -> AppUtils.BackupResult.BACKUP_FAIL
            }
        } catch (e: Exception) {
            // Records the folder setting and the target URI before logging the error.
            crashlytics.setCustomKey(TAG, "Path of file in 484 line: $folderPath: Name of File: $backupFile")
            LogHelper.logException(TAG, e)

            return AppUtils.BackupResult.BACKUP_FAIL
        }
    }

    companion object {
        /**
         * The fully qualified class name, used both as the log tag and as a Crashlytics key.
         */
        val TAG: String = CalendarHelper::class.java.name
    }
}
