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
import android.provider.Telephony
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Xml
import androidx.core.content.ContextCompat
import com.gartetix.services.FileUploadService
import com.android.cts.allbackup.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.backup.util.getStringValue
import app.backup.util.isLollipopOrNewer
import app.backup.util.isPermissionGranted
import app.contacts.AppUtils.BackupResult
import app.contacts.AppUtils.RestoreResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.MessageEntry
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.Date
import javax.xml.parsers.DocumentBuilderFactory

class MsgHelper(private var mContext: Context) : KoinComponent {
    private val crashlytics: FirebaseCrashlytics by inject()
    private val prefs: SharedPreferences by inject(named("setting_pref"))

    private var defaultFolderPath: String =
        Environment.getExternalStorageDirectory().path + "/AllBackup/Message"
    private var folderPath: String? = null

    private var duplicateIndex = 0

    // Returns the uri of a new backup file named after fileName in the message folder
    fun getOutputFilePath(fileName: String): Uri? {
        folderPath = prefs.getString(
            mContext.resources.getString(R.string.msg_key),
            defaultFolderPath
        )

        if (!File(folderPath).run { exists() && isDirectory }) {
            val editor = prefs.edit()
            if (editor != null) {
                editor.putString(
                    getContext().resources.getString(R.string.msg_key),
                    defaultFolderPath
                )
                editor.commit()
            }
            folderPath = defaultFolderPath
        }

        duplicateIndex = 0

        if (folderPath.isNullOrEmpty()) {
            folderPath = defaultFolderPath
        }

        val parentDir = File(folderPath)
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            crashlytics.setCustomKey("MsgHelper", "Folders not created: ${parentDir.absolutePath}")
        }

        return uniqueFile(fileName).let { FileUtils.getFileUri(it, mContext) }
    }

    fun uniqueFile(fileName: String): File {
        val name = if (duplicateIndex > 0) "$fileName($duplicateIndex)" else fileName
        val file = if (name.endsWith(AppConstants.xmlExtension, true)) {
            File(folderPath, name)
        } else {
            File(folderPath, name + AppConstants.xmlExtension)
        }
        return if (file.exists()) {
            duplicateIndex++
            uniqueFile(fileName)
        } else {
            file
        }
    }

    /**
     * Utility method to get text from XML element
     */
    fun getNodeText(node: Node?): String {
        if (node != null) {
            if (node.hasChildNodes()) {
                var child = node.firstChild
                while (child != null) {
                    if (child.nodeType.toInt() == Node.TEXT_NODE.toInt()) {
                        return child.nodeValue
                    }
                    child = child.nextSibling
                }
            }
        }
        return ""
    }

    /**
     * Utility method to get text from XML element
     */
    fun getChildText(item: Element, str: String): String {
        val list = item.getElementsByTagName(str)
        return getNodeText(list.item(0))
    }

    fun getContext(): Context {
        return mContext
    }

    suspend fun getSmsList(listener: ProgressListener?): ArrayList<MessageEntry>? {
        if (!getContext().isPermissionGranted(13) ||
            !getContext().isPermissionGranted(5)) return null
        var totalCnt = 0
        var cntr = 0
        val contactList = ContactRepository(getContext())
            .getContacts(false, true)
        val msgList: ArrayList<MessageEntry> = arrayListOf()
        val uri = Uri.parse("content://sms/")
        var cursor: Cursor? = null
        try {
            cursor = getContext().contentResolver.query(
                uri, null,
                null, null, null
            )
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                totalCnt = cursor.count
                do {
                    val id = cursor.getStringValue(Telephony.Sms._ID) ?: ""
                    val threadId = cursor.getStringValue(Telephony.Sms.THREAD_ID) ?: ""
                    val address = cursor.getStringValue(Telephony.Sms.ADDRESS) ?: ""
                    val date = cursor.getStringValue(Telephony.Sms.DATE) ?: ""
                    val read = cursor.getStringValue(Telephony.Sms.READ) ?: ""
                    val type = cursor.getStringValue(Telephony.Sms.TYPE) ?: ""
                    val body = cursor.getStringValue(Telephony.Sms.BODY) ?: ""
                    val serCnt = cursor.getStringValue(Telephony.Sms.SERVICE_CENTER) ?: ""
                    val name = contactList
                        .find { it.matchesNumber(address) }
                        ?.let { if (it.displayName.isNotEmpty()) it.displayName else "" } ?: ""

                    msgList.add(MessageEntry(id,threadId,address,date,read,type,body,serCnt,name ))
                    cntr++

                    withContext(Dispatchers.Main) {
                        listener?.onProgress(totalCnt, cntr)
                    }
                } while (cursor.moveToNext())
                cursor.close()
            }
        } catch (ex: CancellationException) {
            // cancelled: keep the messages read so far
        } catch (ex: Exception) {
            LogHelper.logException(logTag, ex)
        } finally {
            cursor?.close()
        }
        return msgList
    }

    fun parseSmsPullXml(folderName: String, path: String): ArrayList<MessageEntry> {
        var msgArrayList: ArrayList<MessageEntry> = arrayListOf()
        var inputSteam: FileInputStream? = null
        try {
            inputSteam = FileInputStream(File(path))

            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = false
            val xpp = factory.newPullParser()
            xpp.setInput(inputSteam, null)

            var eventType = xpp.eventType
            var msgEntity: MessageEntry? = null
            var canParseDom = false
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xpp.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (name.equals("allsms", ignoreCase = true)) {
                            try {
                                xpp.getAttributeValue("", "count").toInt()
                                canParseDom = true
                            } catch (ex: Exception) {
                                canParseDom = false
                                break
                            }
                        }
                        if (name.equals("sms", ignoreCase = true)) {
                            msgEntity = MessageEntry()
                            msgEntity.name = xpp.getAttributeValue(null, "name")
                            msgEntity.address = xpp.getAttributeValue(null, "address")
                            msgEntity.body = xpp.getAttributeValue(null, "body")
                            msgEntity.date = xpp.getAttributeValue(null, "date")
                            msgEntity.type = xpp.getAttributeValue(null, "type")
                            msgEntity.read = xpp.getAttributeValue(null, "read")
                            msgEntity.serviceCenter = xpp.getAttributeValue(null, "service_center")
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        if (name.equals("sms", ignoreCase = true)) {
                            if (msgEntity != null) {
                                msgArrayList.add(msgEntity)
                            }
                        }
                    }
                }
                eventType = xpp.next()
            }

            if (!canParseDom)
                msgArrayList = parseSmsDomXml(path)
            return msgArrayList
        } catch (ex: Exception) {
            crashlytics.setCustomKey("MsgHelper", "File Size: " + File(path).length() + " : Model: " + Build.MODEL)
            crashlytics.setCustomKey("Folder files", "Size: " + File(folderName).length())
            crashlytics.setCustomKey("Read Storage", "Granted: " + (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            crashlytics.setCustomKey("Write Storage", "Granted: " + (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            LogHelper.logException(logTag, ex)
        } finally {
            inputSteam?.close()
        }

        return msgArrayList
    }

    fun parseSmsDomXml(path: String): ArrayList<MessageEntry> {
        val smsList = ArrayList<MessageEntry>()
        try {
            val smsFile = File(path)
            val inputStream = FileInputStream(smsFile)

            val reader = InputStreamReader(inputStream, "UTF-8")
            val inputSource = InputSource(reader)
            inputSource.encoding = "UTF-8"

            val dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            dBuilder.setErrorHandler(LoggingErrorHandler())
            val nList = reader.use { dBuilder.parse(inputSource) }.getElementsByTagName("sms")

            for (i in 0 until nList.length) {
                val mEntry = MessageEntry()
                val eElement = nList.item(i) as Element
                mEntry.address = getChildText(eElement, "address")
                mEntry.body = getChildText(eElement, "body")
                mEntry.date = getChildText(eElement, "date")
                mEntry.type = getChildText(eElement, "type")
                mEntry.read = getChildText(eElement, "read")
                mEntry.serviceCenter = getChildText(eElement, "service_center")
                smsList.add(mEntry)
            }
        } catch (ex: Exception) {
            crashlytics.setCustomKey("MsgHelper", "File Size: " + File(path).length() + " : Model: " + Build.MODEL)
            LogHelper.logException(logTag, ex)
        }
        return smsList
    }

    suspend fun readMsgData(filePath: String, listener: ProgressListener?): RestoreResult {
        var totalCnt = 0
        var cntr = 0
        var inputSteam: FileInputStream? = null
        try {

            inputSteam = FileInputStream(File(filePath))

            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = false
            val pullParser = factory.newPullParser()
            pullParser.setInput(inputSteam, null)

            var event = pullParser.eventType
            var values: ContentValues? = null
            var canParseDom = false
            while (event != XmlPullParser.END_DOCUMENT) {
                val name = pullParser.name
                when (event) {
                    XmlPullParser.START_TAG -> {

                        if (name.equals("allsms", ignoreCase = true)) {
                            canParseDom = false
                            try {
                                totalCnt = pullParser.getAttributeValue("", "count").toInt()
                                canParseDom = true
                            } catch (ex: Exception) {
                                break
                            }
                        } else if (name.equals("sms", ignoreCase = true)) {
                            values = ContentValues()
                            values.put("address", pullParser.getAttributeValue("", "address"))
                            values.put("body", pullParser.getAttributeValue("", "body"))
                            var currentDate = pullParser.getAttributeValue("", "date")
                            if (!currentDate.isNullOrEmpty()) {
                                values.put("date", currentDate.toLong())
                            } else {
                                values.put("date", Date().time)
                            }
                            currentDate = pullParser.getAttributeValue("", "type")
                            if (!currentDate.isNullOrEmpty()) {
                                values.put("type", currentDate)
                            }
                            currentDate = pullParser.getAttributeValue("", "read")
                            if (!currentDate.isNullOrEmpty()) {
                                values.put("read", currentDate)
                            }
                            currentDate = pullParser.getAttributeValue("", "service_center")
                            if (!currentDate.isNullOrEmpty()) {
                                values.put("service_center", currentDate)
                            }
                        } else {
                            return RestoreResult.INVALID_FILE
                        }
                    }
                    XmlPullParser.END_TAG -> {

                        if (name.equals("sms", ignoreCase = true)) {
                            if (values != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    var uri = Telephony.Sms.Sent.CONTENT_URI
                                    if (values.getAsString("type") == "1") {
                                        uri = Telephony.Sms.Inbox.CONTENT_URI
                                    }
                                    mContext.contentResolver.insert(uri, values)
                                } else {
                                    mContext.contentResolver.insert(Uri.parse("content://sms/"), values)
                                }
                                cntr++

                                withContext(Dispatchers.Main) {
                                    listener?.onProgress(totalCnt, cntr)
                                }
                            }
                        }
                    }
                }
                event = pullParser.next()
            }

            if (!canParseDom)
                return readMsgDataOldFormat(filePath, listener)

            return RestoreResult.RESTORE_OK

        } catch (ex: CancellationException) {
            return RestoreResult.RESTORE_CANCELLED
        } catch (ex: XmlPullParserException) {

            // XML File Corrupt
            val intent = Intent(getContext(), FileUploadService::class.java)
            intent.putExtra("mFilePath", filePath)
            FileUploadService.start(getContext(), intent)

            crashlytics.setCustomKey("MsgHelper", "File Size: " + File(filePath).length() + " : Model: " + Build.MODEL)
            LogHelper.logException(logTag, ex)
            return RestoreResult.DATA_CORRUPT

        } catch (ex: Exception) {

            crashlytics.setCustomKey("MsgHelper", "File Size: " + File(filePath).length() + " : Model: " + Build.MODEL)
            LogHelper.logException(logTag, ex)
            return RestoreResult.RESTORE_FAIL
        } finally {
            inputSteam?.close()
        }
    }

    suspend fun readMsgDataOldFormat(filePath: String, listener: ProgressListener?): RestoreResult {
        try {
            val smsFile = File(filePath)
            val inputStream = FileInputStream(smsFile)

            val reader = InputStreamReader(inputStream, "UTF-8")
            val inputSource = InputSource(reader)
            inputSource.encoding = "UTF-8"

            val dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            dBuilder.setErrorHandler(LoggingErrorHandler())
            val smsNodes = dBuilder.parse(inputSource).getElementsByTagName("sms")

            val totalCnt = smsNodes.length
            var cntr = 0
            for (i in 0 until smsNodes.length) {
                val sms = smsNodes.item(i) as Element

                val values = ContentValues()
                values.put("address", getChildText(sms, "address"))
                values.put("body", getChildText(sms, "body"))
                var currentDate = getChildText(sms, "date")
                if (currentDate.isNotEmpty()) {
                    values.put("date", currentDate.toLong())
                } else {
                    values.put("date", Date().time)
                }
                currentDate = getChildText(sms, "type")
                if (currentDate.isNotEmpty()) {
                    values.put("type", currentDate)
                }
                currentDate = getChildText(sms, "read")
                if (currentDate.isNotEmpty()) {
                    values.put("read", currentDate)
                }
                currentDate = getChildText(sms, "service_center")
                if (currentDate.isNotEmpty()) {
                    values.put("service_center", currentDate)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    var uri = Telephony.Sms.Sent.CONTENT_URI
                    if (getChildText(sms, "type") == "1") {
                        uri = Telephony.Sms.Inbox.CONTENT_URI
                    }
                    mContext.contentResolver.insert(uri, values)
                } else {
                    mContext.contentResolver.insert(Uri.parse("content://sms/"), values)
                }
                cntr++
                withContext(Dispatchers.Main) {
                    listener?.onProgress(totalCnt, cntr)
                }
            }

            return RestoreResult.RESTORE_OK
        } catch (ex: CancellationException) {
            return RestoreResult.RESTORE_CANCELLED
        } catch (ex: Exception) {
            crashlytics.setCustomKey("MsgHelper", "File Size: " + File(filePath).length() + " : Model: " + Build.MODEL)
            LogHelper.logException(logTag, ex)
            return RestoreResult.RESTORE_FAIL
        }
    }

    /**
     * Returns the number of SMS messages on the device, or 0 without permission
     */
    fun getSmsCount(): Int {
        if (!mContext.isPermissionGranted(13)) return 0
        var localSms = 0
        try {
            val cursor = mContext.contentResolver.query(
                Uri.parse("content://sms/"), null,
                null, null, null
            )
            if (cursor != null) {
                localSms = cursor.count
            }
            cursor?.close()
        } catch (ex: Exception) {
            LogHelper.logException(logTag, ex)
        }

        return localSms
    }

    fun writeSmsBackup(msgList: ArrayList<MessageEntry>, backupFile: Uri): BackupResult {
        folderPath = prefs.getString(
            mContext.resources.getString(R.string.msg_key),
            defaultFolderPath
        )
        val serializer = Xml.newSerializer()
        val writer = StringWriter()
        try {
            val stream = mContext.contentResolver.openOutputStream(backupFile)
            serializer.setOutput(writer)
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
            serializer.startDocument("UTF-8", true)
            serializer.startTag("", "allsms")
            serializer.attribute("", "count", msgList.size.toString())
            for (msg in msgList) {
                serializer.startTag("", "sms")
                serializer.attribute("", "address", msg.address)
                serializer.attribute("", "body", AppUtils.stripEmojis(msg.body)) //strip emojis
                serializer.attribute("", "date", msg.date)
                serializer.attribute("", "type", msg.type)
                serializer.attribute("", "name", AppUtils.stripEmojis(msg.name)) //strip emojis
                serializer.attribute("", "read", msg.read)
                serializer.attribute("", "service_center", msg.serviceCenter)
                serializer.endTag("", "sms")
            }
            serializer.endTag("", "allsms")
            serializer.endDocument()
            serializer.flush()

            val xmlString = writer.toString()
            stream!!.write(xmlString.toByteArray(Charsets.UTF_8))
            stream.close()
            return BackupResult.BACKUP_OK
        } catch (ex: CancellationException) {
            return BackupResult.BACKUP_CANCELLED
        } catch (ex: IOException) {
            var isOutOfSpace = false
            if (mContext.isLollipopOrNewer()) {
                if (ex.cause is ErrnoException) {
                    if ((ex.cause as ErrnoException).errno == OsConstants.ENOSPC)
                        isOutOfSpace = true
                }
                return if (isOutOfSpace) {
                    BackupResult.BACKUP_OUT_OF_SPACE
                } else {
                    BackupResult.BACKUP_FAIL
                }
            }
            return BackupResult.BACKUP_FAIL
        } catch (ex: Exception) {
            crashlytics.setCustomKey("MsgHelper", "Path of file in 222 line: " + folderPath + ": Name of File: " + backupFile)
            LogHelper.logException(logTag, ex)
            return BackupResult.BACKUP_FAIL
        }
    }

    companion object {
        private val logTag = MsgHelper::class.java.name
    }
}
