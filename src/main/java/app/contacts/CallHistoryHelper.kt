package app.contacts

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.CallLog
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Xml
import androidx.core.content.ContextCompat
import app.backup.util.getStringValue
import app.backup.util.isLollipopOrNewer
import app.backup.util.isPermissionGranted
import app.backup.util.removeWhitespace
import app.model.CallLogEntry
import com.gartetix.services.FileUploadService
import com.android.cts.allbackup.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class CallHistoryHelper(val mContext: Context) : KoinComponent {
    private val crashlytics: FirebaseCrashlytics by inject()
    private val prefs: SharedPreferences by inject(named("setting_pref"))
    private val callLogFolder: String =
        Environment.getExternalStorageDirectory().path + "/AllBackup/CallLog"
    private var folderName: String? = null
    private var counter: Int = 0

    fun getFilePath(fileName: String): Uri? {
        folderName = prefs.getString(mContext.resources.getString(R.string.cal_log_key), callLogFolder)

        val backUpFolder = File(folderName)
        if (!backUpFolder.exists() || !backUpFolder.isDirectory) {
            val editor = prefs.edit()
            if (editor != null) {
                editor.putString(mContext.resources.getString(R.string.cal_log_key), callLogFolder)
                editor.commit()
            }

            folderName = callLogFolder
        }
        counter = 0
        if (folderName.isNullOrEmpty()) {
            folderName = callLogFolder
        }

        val folder = File(folderName)
        if (!folder.exists()) {
            val success = folder.mkdirs()
            if (!success) {
                val status = FileUtils.checkFolderStatus(folder, mContext)
                crashlytics.setCustomKey(logTag, "SAF Permission mode: $status")
            }
        }

        val file = checkFileExistence(fileName)
        return FileUtils.getFileUri(file, mContext)
    }

    fun checkFileExistence(fileName: String): File {
        var tempfilePath = fileName
        if (counter > 0) {
            tempfilePath = "$tempfilePath($counter)"
        }
        var file: File
        file = if (tempfilePath.endsWith(AppConstants.xmlExtension, true)) {
            File(folderName, tempfilePath)
        } else {
            File(folderName, tempfilePath + AppConstants.xmlExtension)
        }
        if (file.exists()) {
            counter = counter + 1
            file = checkFileExistence(fileName)
        }
        return file
    }

    /**
     * get call history list
     * @param callLogListener progress callback while reading the call log
     * @return call log list, or null when the permissions are missing
     *
     */
    suspend fun getCallHistoryList(callLogListener: ProgressListener?): ArrayList<CallLogEntry>? {
        if (!mContext.isPermissionGranted(10) ||
            !mContext.isPermissionGranted(5)
        ) {
            return null
        }

        var noOfContacts = 0
        var counter = 0
        val contactHelper = ContactRepository(mContext)
        val phoneBookContacts = contactHelper.getContacts(false, true)
        val callLogList = ArrayList<CallLogEntry>()
        val projection = arrayOf(
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE
        )
        val phoneCallLog =
            mContext.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                projection,
                null,
                null,
                null
            ) ?: return callLogList
        try {
            noOfContacts = phoneCallLog.count
            if (noOfContacts <= 0) {
                return callLogList
            }
            while (phoneCallLog.moveToNext()) {
                val number =
                    phoneCallLog.getStringValue(CallLog.Calls.NUMBER) ?: ""
                val id = phoneCallLog.getStringValue(CallLog.Calls._ID) ?: ""
                val type =
                    phoneCallLog.getStringValue(CallLog.Calls.TYPE) ?: ""

                var dateFromProvider = Date()
                val dateString = phoneCallLog.getStringValue(CallLog.Calls.DATE) ?: ""
                val duration = phoneCallLog.getStringValue(CallLog.Calls.DURATION) ?: ""

                val phoneBookName = phoneBookContacts.firstOrNull {
                    it.matchesNumber(number)
                }?.displayName ?: ""

                var date: String
                var time: String
                val dateStringTemp = dateString.removeWhitespace()
                if (dateStringTemp.isEmpty()) {
                    time = AppUtils.fullDateTimeFormat.format(dateFromProvider)
                    date = ""
                    counter += 1
                } else {
                    date = dateStringTemp
                    try {
                        dateFromProvider = Date(dateStringTemp.toLong())
                        time = AppUtils.fullDateTimeFormat.format(dateFromProvider)
                        counter += 1
                    } catch (e: Exception) {
                        try {
                            dateFromProvider = AppUtils.shortDateTimeFormat.parse(dateStringTemp)
                            time = AppUtils.fullDateTimeFormat.format(dateFromProvider)
                            counter += 1
                        } catch (ex: Exception) {
                            counter += 1
                            crashlytics.setCustomKey(
                                logTag,
                                "Date: $date : Time: $dateFromProvider : Model: ${Build.MODEL}:" +
                                        " Language Of Device: ${
                                            Locale.getDefault().displayLanguage
                                        }" +
                                        " - Date Format: ${AppUtils.shortDateTimeFormat.toPattern()}"
                            )
                            LogHelper.logException(logTag, ex)

                            time = ""
                        }
                    }
                }
                if (phoneBookName.isEmpty()) {
                    callLogList.add(
                        CallLogEntry(
                            id,
                            date,
                            time,
                            duration,
                            number,
                            type,
                            ""
                        )
                    )
                } else {
                    callLogList.add(
                        CallLogEntry(
                            id,
                            date,
                            time,
                            duration,
                            number,
                            type,
                            phoneBookName
                        )
                    )
                }

                withContext(Dispatchers.Main) {
                    callLogListener?.onProgress(noOfContacts, counter)
                }
            }
        } catch (e: CancellationException) {
            // cancelled: return what was read so far
        } catch (e: Exception) {
            LogHelper.logException(logTag, e)
        } finally {
            phoneCallLog.close()
        }

        return callLogList
    }

    fun getNodeText(node: Node?): String {
        if (node != null) {
            if (node.hasChildNodes()) {
                var child: Node? = node.firstChild
                while (child != null) {
                    if (child.nodeType == Node.TEXT_NODE) {
                        return child.nodeValue
                    }
                    child = child.nextSibling
                }
            }
        }
        return ""
    }

    fun getChildText(item: Element, str: String): String {
        val elements = item.getElementsByTagName(str)
        return getNodeText(elements.item(0))
    }

    fun readCallLogsFromXml(folderName: String, path: String): ArrayList<CallLogEntry> {
        var callLogList = ArrayList<CallLogEntry>()
        var fis: FileInputStream? = null

        try {
            val f = File(path)
            fis = FileInputStream(f)

            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = false
            val xpp = factory.newPullParser()
            xpp.setInput(fis, null)
            var eventType = xpp.eventType
            var callLog: CallLogEntry? = null
            // stays true unless the root tag carries a valid count
            var invalidFile = true

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = xpp.name
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> Unit // Do nothing
                    XmlPullParser.START_TAG -> {
                        if (tagName.equals("alllogs", true)) {
                            try {
                                val count = xpp.getAttributeValue("", "count")
                                count.toInt()
                                invalidFile = false
                            } catch (e: Exception) {
                                invalidFile = true
                                break
                            }
                        }

                        if (tagName.equals("log", true)) {
                            callLog = CallLogEntry()
                            callLog.number = xpp.getAttributeValue(null, "number")
                            callLog.date = xpp.getAttributeValue(null, "date")
                            callLog.time = xpp.getAttributeValue(null, "time")
                            callLog.type = xpp.getAttributeValue(null, "type")
                            callLog.duration = xpp.getAttributeValue(null, "dur")
                            callLog.name = xpp.getAttributeValue(null, "name")
                            callLog.cid = xpp.getAttributeValue(null, "cid")
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (tagName.equals("log", true)) {
                            if (callLog != null) {
                                callLogList.add(callLog)
                            }
                        }
                    }
                    XmlPullParser.TEXT -> Unit // Do nothing
                }
                eventType = xpp.next()
            }

            if (invalidFile) {
                callLogList = readCallLogsFromDom(path)
            }
            return callLogList
        } catch (e: Exception) {
            val i = Intent(mContext, FileUploadService::class.java)
            i.putExtra("mFilePath", path)
            FileUploadService.start(mContext, i)
            crashlytics.setCustomKey(logTag, "File Size: ${File(path).length()} : Model: ${Build.MODEL}")
            crashlytics.setCustomKey("Folder files", "Size: ${File(folderName).length()}")
            crashlytics.setCustomKey("Read Storage", "Granted: ${ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED}")
            crashlytics.setCustomKey("Write Storage", "Granted: ${ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED}")
            LogHelper.logException(logTag, e)
        } finally {
            fis?.close()
        }

        return callLogList
    }

    fun readCallLogsFromDom(path: String): ArrayList<CallLogEntry> {
        val callLogList = ArrayList<CallLogEntry>()

        try {
            val f = File(path)
            val fis = FileInputStream(f)
            val isr = InputStreamReader(fis, "UTF-8")
            val inputSource = InputSource(isr)
            inputSource.setEncoding("UTF-8")
            val dbf = DocumentBuilderFactory.newInstance()
            val db = dbf.newDocumentBuilder()
            db.setErrorHandler(LoggingErrorHandler())
            val doc = db.parse(inputSource)
            val logs = doc.getElementsByTagName("log")
            for (temp in 0 until logs.length) {
                val element = logs.item(temp) as Element
                val cl = CallLogEntry()
                cl.number = getChildText(element, "number")
                cl.date = getChildText(element, "date")
                cl.time = getChildText(element, "time")
                cl.type = getChildText(element, "type")
                cl.duration = getChildText(element, "dur")
                cl.name = getChildText(element, "name")
                cl.cid = getChildText(element, "cid")
                callLogList.add(cl)
            }
        } catch (e: Exception) {
            val i = Intent(mContext, FileUploadService::class.java)
            i.putExtra("mFilePath", path)
            FileUploadService.start(mContext, i)
            crashlytics.setCustomKey(logTag, "File Size: ${File(path).length()} : Model: ${Build.MODEL}")
            LogHelper.logException(logTag, e)
        }
        return callLogList
    }

    /**
     * read call log data from a backup file and insert it into the call log
     * @param path path of call log file for restore
     * @param callListener progress listener while restoring
     * @return Restore result value
     */
    suspend fun readCallLogData(
        path: String,
        callListener: ProgressListener?
    ): AppUtils.RestoreResult {
        var fis: FileInputStream? = null
        try {
            var counter = 0
            var noOfCalls = 0
            var contentValues: ContentValues?

            val f = File(path)
            fis = FileInputStream(f)
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = false
            val xpp = factory.newPullParser()
            xpp.setInput(fis, null)
            var eventType = xpp.eventType
            contentValues = null
            // stays true unless the root tag carries a valid count
            var useDomParser = true

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = xpp.name
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> Unit // Do nothing
                    XmlPullParser.START_TAG -> {
                        if (tagName.equals("alllogs", true)) {
                            useDomParser = true
                            try {
                                noOfCalls = xpp.getAttributeValue("", "count").toInt()
                                useDomParser = false
                            } catch (e: Exception) {
                                break
                            }
                        } else if (tagName.equals("log", true)) {
                            contentValues = ContentValues()
                            contentValues!!.put(
                                CallLog.Calls.NUMBER,
                                xpp.getAttributeValue("", "number")
                            )

                            val logTime = xpp.getAttributeValue("", "date")
                            if (!logTime.isNullOrEmpty()) {
                                try {
                                    contentValues!!.put(
                                        CallLog.Calls.DATE,
                                        logTime.toLong()
                                    )
                                } catch (e: Exception) {
                                    val timeFullDate = xpp.getAttributeValue("", "time")
                                    if (timeFullDate.isNullOrEmpty()) {
                                        LogHelper.logException(logTag, e)
                                    } else {
                                        try {
                                            val dateValue =
                                                AppUtils.fullDateTimeFormat.parse(timeFullDate).time
                                            contentValues!!.put(
                                                CallLog.Calls.DATE,
                                                dateValue
                                            )
                                        } catch (ex: Exception) {
                                            LogHelper.logException(logTag, ex)
                                        }
                                    }
                                }
                            }

                            val type = xpp.getAttributeValue("", "type")
                            if (type.isNullOrEmpty()) {
                                contentValues!!.put(CallLog.Calls.TYPE, "1")
                            } else {
                                contentValues!!.put(
                                    CallLog.Calls.TYPE,
                                    xpp.getAttributeValue("", "type")
                                )
                            }

                            contentValues!!.put(
                                CallLog.Calls.DURATION,
                                xpp.getAttributeValue("", "dur")
                            )
                        } else {
                            return AppUtils.RestoreResult.INVALID_FILE
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (tagName.equals("log", true)) {
                            if (contentValues != null) {
                                if (!PermissionChecker.hasCallLogPermission(
                                        mContext
                                    )
                                ) {
                                    return AppUtils.RestoreResult.PERMISSION_FAIL
                                }
                                try {
                                    mContext.contentResolver.insert(
                                        CallLog.Calls.CONTENT_URI,
                                        contentValues!!
                                    )
                                } catch (e: Exception) {
                                    LogHelper.logException(logTag, e)
                                }
                                ++counter
                                withContext(Dispatchers.Main) {
                                    callListener?.onProgress(noOfCalls, counter)
                                }
                            }
                        }
                    }
                    XmlPullParser.TEXT -> Unit
                }

                eventType = xpp.next()
            }

            if (useDomParser) {
                return readCallLogDataOldFormat(path, callListener)
            }

            return AppUtils.RestoreResult.RESTORE_OK
        } catch (e: CancellationException) {
            return AppUtils.RestoreResult.RESTORE_CANCELLED
        } catch (e: XmlPullParserException) {
            val i = Intent(mContext, FileUploadService::class.java)
            i.putExtra("mFilePath", path)
            FileUploadService.start(mContext, i)
            crashlytics.setCustomKey(logTag, "File Size: ${File(path).length()} : Model: ${Build.MODEL}")
            LogHelper.logException(logTag, e)
            return AppUtils.RestoreResult.DATA_CORRUPT
        } catch (e: Exception) {
            crashlytics.setCustomKey(logTag, "File Size: ${File(path).length()} : Model: ${Build.MODEL}")
            LogHelper.logException(logTag, e)
            return AppUtils.RestoreResult.RESTORE_FAIL
        } finally {
            fis?.close()
        }
    }

    suspend fun readCallLogDataOldFormat(
        path: String,
        callListener: ProgressListener?
    ): AppUtils.RestoreResult {
        var contentValues: ContentValues?

        try {
            val f = File(path)
            val fis = FileInputStream(f)
            val isr = InputStreamReader(fis, "UTF-8")
            val inputSource = InputSource(isr)
            inputSource.setEncoding("UTF-8")
            val dbf = DocumentBuilderFactory.newInstance()
            val db = dbf.newDocumentBuilder()
            db.setErrorHandler(LoggingErrorHandler())
            val doc = db.parse(inputSource)
            val logElements = doc.getElementsByTagName("log")

            var counter = 0
            var noOfCalls = logElements.length
            for (temp in 0 until logElements.length) {
                val element = logElements.item(temp) as Element
                contentValues = ContentValues()
                contentValues.put(CallLog.Calls.NUMBER, getChildText(element, "number"))

                val fullDate = getChildText(element, "date")
                if (!fullDate.isNullOrEmpty()) {
                    try {
                        contentValues.put(
                            CallLog.Calls.DATE,
                            fullDate.toLong()
                        )
                    } catch (e: Exception) {
                        val timeFullDate = getChildText(element, "time")
                        if (timeFullDate.isNullOrEmpty()) {
                            LogHelper.logException(logTag, e)
                        } else {
                            try {
                                val dateValue =
                                    AppUtils.fullDateTimeFormat.parse(timeFullDate).time
                                contentValues.put(
                                    CallLog.Calls.DATE,
                                    dateValue
                                )
                            } catch (ex: Exception) {
                                LogHelper.logException(logTag, ex)
                            }
                        }
                    }
                }

                val type = getChildText(element, "type")
                if (type.isNullOrEmpty()) {
                    contentValues.put(CallLog.Calls.TYPE, "1")
                } else {
                    contentValues.put(CallLog.Calls.TYPE, type)
                }

                contentValues.put(
                    CallLog.Calls.DURATION,
                    getChildText(element, "dur")
                )

                if (!PermissionChecker.hasCallLogPermission(mContext)) {
                    return AppUtils.RestoreResult.PERMISSION_FAIL
                }
                try {
                    mContext.contentResolver.insert(
                        CallLog.Calls.CONTENT_URI,
                        contentValues
                    )
                } catch (e: Exception) {
                    LogHelper.logException(logTag, e)
                }
                ++counter
                withContext(Dispatchers.Main) {
                    callListener?.onProgress(noOfCalls, counter)
                }
            }

            return AppUtils.RestoreResult.RESTORE_OK
        } catch (e: CancellationException) {
            return AppUtils.RestoreResult.RESTORE_CANCELLED
        } catch (e: Exception) {
            val i = Intent(mContext, FileUploadService::class.java)
            i.putExtra("mFilePath", path)
            FileUploadService.start(mContext, i)
            crashlytics.setCustomKey(logTag, "File Size: ${File(path).length()} : Model: ${Build.MODEL}")
            LogHelper.logException(logTag, e)
            return AppUtils.RestoreResult.RESTORE_FAIL
        }
    }

    /**
     * function that get total number of call logs
     */
    fun getCallLogCount(): Int {
        var totalCallsCount = 0
        if (mContext.isPermissionGranted(10)
            && mContext.isPermissionGranted(11)
        ) {
            val projection = arrayOf(
                CallLog.Calls.NUMBER,
            )
            var callLog: Cursor? = null
            try {
                callLog =
                    mContext.contentResolver.query(
                        CallLog.Calls.CONTENT_URI,
                        projection,
                        null,
                        null,
                        null
                    )
                if (callLog != null) {
                    totalCallsCount = callLog.count
                }
            } catch (e: Exception) {
            }
            if (callLog != null) {
                callLog.close()
            }
        }
        return totalCallsCount
    }

    /**
     * write call log content into file in xml format
     * @param callList call log list
     * @param backupFile Uri where call log need to write
     * @return Backup result
     */
    fun writeCallLogBackup(
        callList: ArrayList<CallLogEntry>,
        backupFile: Uri
    ): AppUtils.BackupResult {
        folderName = prefs.getString(mContext.resources.getString(R.string.cal_log_key), callLogFolder)

        val serializer = Xml.newSerializer()
        val writer = StringWriter()

        try {
            serializer.setOutput(writer)
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
            serializer.startDocument("UTF-8", true)

            serializer.startTag("", "alllogs")
            serializer.attribute("", "count", "${callList.size}")

            for (w in callList) {
                serializer.startTag("", "log")
                serializer.attribute("", "number", w.number)
                serializer.attribute("", "time", w.time)
                serializer.attribute("", "date", w.date)
                serializer.attribute("", "type", w.type)
                serializer.attribute("", "name", AppUtils.stripEmojis(w.name))
                serializer.attribute("", "dur", w.duration)
                serializer.endTag("", "log")
            }
            serializer.endTag("", "alllogs")
            serializer.endDocument()
            val calXmlString = writer.toString()

            val output = mContext.contentResolver.openOutputStream(backupFile)
            output!!.write(calXmlString.toByteArray())
            output.close()

            return AppUtils.BackupResult.BACKUP_OK
        } catch (e: CancellationException) {
            return AppUtils.BackupResult.BACKUP_CANCELLED
        } catch (e: IOException) {
            if (mContext.isLollipopOrNewer() && e.cause is ErrnoException) {
                val errno: Int = (e.cause as ErrnoException).errno
                if (errno == OsConstants.ENOSPC) {
                    return AppUtils.BackupResult.BACKUP_OUT_OF_SPACE
                }
            }
            return AppUtils.BackupResult.BACKUP_FAIL
        } catch (e: Exception) {
            crashlytics.setCustomKey(
                logTag,
                "Path of file in 177 line: $folderName: Name of File: $backupFile"
            )
            LogHelper.logException(logTag, e)
            return AppUtils.BackupResult.BACKUP_FAIL
        }
    }

    private val logTag: String = CallHistoryHelper::class.java.name
}
