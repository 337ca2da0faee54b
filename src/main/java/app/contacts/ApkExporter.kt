/*
 * Parses an APK set into apk files and packs chosen apk files into one uncompressed ".apks" zip,
 * together with two JSON metadata entries and an optional icon. listApkFiles runs ApkSetParser
 * with DefaultParserStep followed by setBaseApkPath. toFileList reduces the resulting ParsedApp
 * values to the plain files that exportApks takes. exportApks checks permission and storage, opens
 * the output through a SAF document or a FileOutputStream, and writes every entry as STORED. Its
 * outcomes map to AppListState values, and most failures record storage details to Crashlytics
 * before returning Failed.
 */
package app.contacts

import android.content.Context
import android.system.ErrnoException
import android.system.OsConstants
import apkset.ParserContext
import apkset.SplitType
import app.backup.util.DocumentFileHelper
import app.backup.util.beforeFirstSlash
import app.backup.util.hasSafPermission
import app.backup.util.isSafRequired
import appinfo.AppDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import meta.ParsedApp
import meta.SaiV1Meta
import meta.SaiV2Meta
import org.koin.core.component.KoinComponent
import parser.ApkSetParser
import parser.ApkSource
import resolver.FileResolver
import steps.DefaultParserStep
import ui.applications.AppListState
import util.IconExporter
import util.IoUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ApkExporter(mContext: Context) : KoinComponent {
  var context: Context = mContext
    private set

  /**
   * Both Koin lookups are deferred until first use, and both are used only by logExportFailure, so
   * a successful export never resolves them.
   */
  private val crashlytics: FirebaseCrashlytics by getKoin().let { koin ->
    lazy { koin.get<FirebaseCrashlytics>(FirebaseCrashlytics::class, null, null) }
  }
  private val storage: AppPreferences by getKoin().let { koin ->
    lazy { koin.get<AppPreferences>(AppPreferences::class, null, null) }
  }

  @Throws(Exception::class)
  fun listApkFiles(sourcePath: String?): List<ParsedApp> {
    val apksParser = ApkSetParser(
      context,
      FileResolver(context),
    ).apply {
      addStep(DefaultParserStep())
      // Added after DefaultParserStep, so it runs on the context that step has produced.
      addStep(::setBaseApkPath)
    }

    val apkSource = ApkSource(
      context,
      sourcePath,
    )

    val result = apksParser.parse(apkSource)

    // Only the error message is carried into the RuntimeException, so the original error's stack
    // trace does not reach the caller.
    if (!result.isSuccess) {
      throw RuntimeException(result.error.message)
    }

    return result.value
      .apks
      .map { ParsedApp(it.name(), File(it.filePath)) }
  }

  fun toFileList(list: List<ParsedApp>): List<File> = list.map { it.file }

  fun exportApks(
    appName: String,
    storagePath: String?,
    files: List<File>,
    metadata: AppDetails?,
  ): AppListState {
    if (!PermissionChecker.hasStoragePermission(context)) {
      return AppListState.NoPermission
    }
    var outFile: File? = null
    try {
      // A null storagePath throws here and ends, through the catch below, as Failed. A
      // non-internal path with no known SD card base path returns StorageUnavailable before any
      // directory is created.
      if (!DocumentFileHelper.isInternalPath(context, storagePath!!)) {
        val sdCardPath = DocumentFileHelper.getSdCardBasePath(
          context
        )
        if (sdCardPath == null || sdCardPath.isEmpty()) {
          return AppListState.StorageUnavailable
        }
      }
      val outputDir = File(storagePath)
      outputDir.mkdirs()

      outFile = File(outputDir, "$appName.apks")
      val absPath = outFile.absolutePath
      // For SAF paths the file is created under the document found for absPath.beforeFirstSlash().
      // If that fails, an existing document at the full path is used, and if neither exists the
      // export returns Failed.
      val outputStream = if (context.isSafRequired(
          absPath
        )
      ) {
        val baseDF =
          DocumentFileHelper.findDocumentFile(context, absPath.beforeFirstSlash())
        val fileName = absPath.substring(absPath.lastIndexOf('/') + 1)
        val df =
          baseDF?.createFile("", fileName) ?: DocumentFileHelper.findDocumentFile(
            context, absPath
          ) ?: return AppListState.Failed
        context.contentResolver?.openOutputStream(df.uri)
      } else {
        FileOutputStream(outFile)
      }

      ZipOutputStream(outputStream).use { zipOutputStream ->
        // Create meta.sai_v1.json
        val sortedFiles = files.sorted()
        val now = System.currentTimeMillis()
        // For example, apks of 1000 and 250 bytes store 1250 under "apk_files".
        val totalSize = sortedFiles.sumOf { it.length() }

        val meta1 = SaiV1Meta
          .create(context, metadata?.packageName, now)
          .put("apk_files", totalSize)
          .toJsonBytes()

        // A STORED entry must have size, compressedSize and crc set before putNextEntry, or
        // ZipOutputStream throws. compressedSize equals size because nothing is compressed.
        zipOutputStream.setMethod(ZipOutputStream.STORED)
        zipOutputStream.putNextEntry(ZipEntry("meta.sai_v1.json").apply {
          method = ZipOutputStream.STORED
          compressedSize = meta1.size.toLong()
          size = meta1.size.toLong()
          crc = IoUtils.computeCrc(meta1)
          time = now
        })
        zipOutputStream.write(meta1)
        zipOutputStream.closeEntry()

        // Create meta.sai_v2.json
        val meta = SaiV2Meta.from(metadata, now).serialize()
        zipOutputStream.setMethod(ZipOutputStream.STORED)
        zipOutputStream.putNextEntry(ZipEntry("meta.sai_v2.json").apply {
          method = ZipOutputStream.STORED
          compressedSize = meta.size.toLong()
          size = meta.size.toLong()
          crc = IoUtils.computeCrc(meta)
          time = now
        })
        zipOutputStream.write(meta)
        zipOutputStream.closeEntry()

        // Attach icon if available
        metadata?.icon?.let {
          // A failed icon export is logged and treated as no icon, so the archive is still
          // written, just without icon.png.
          val icon = try {
            IconExporter.exportIcon(context, it)
          } catch (e: Exception) {
            LogHelper.logException("AppHelper", e)
            null
          }
          if (icon != null) {
            zipOutputStream.setMethod(ZipOutputStream.STORED)
            zipOutputStream.putNextEntry(ZipEntry("icon.png").apply {
              method = ZipOutputStream.STORED
              compressedSize = icon.length()
              size = icon.length()
              crc = IoUtils.computeFileCrc(icon)
              time = now
            })
            icon.inputStream().use {
              IoUtils.copy(it, zipOutputStream)
            }
            zipOutputStream.closeEntry()
            // The exported icon file is deleted only after its bytes are copied into the entry.
            icon.delete()
          }
        }
        // Add apk files
        sortedFiles.forEach { apk ->
          zipOutputStream.setMethod(ZipOutputStream.STORED)
          zipOutputStream.putNextEntry(ZipEntry(apk.name).apply {
            method = ZipOutputStream.STORED
            compressedSize = apk.length()
            size = apk.length()
            // The CRC pass reads each apk in full, and the copy below reads it again, so every apk
            // is read twice.
            crc = IoUtils.computeFileCrc(apk)
            time = now
          })
          FileInputStream(apk).use { input ->
            val buffer = ByteArray(512 * 1024)
            var len: Int
            // The copy uses 512 KB chunks and stops when read returns -1 at end of file.
            while (input.read(buffer).also { len = it } > 0) {
              zipOutputStream.write(buffer, 0, len)
            }
          }
          zipOutputStream.closeEntry()
        }
      }
      // The use block has already closed the zip and its underlying stream, so on Done the archive
      // is complete.
      return AppListState.Done(
        storagePath
      )
    } catch (e: Exception) {
      // Only a cause that is an ErrnoException with ENOSPC returns NoSpace, and it does so without
      // logging. Every other exception falls through to logging and Failed.
      e.cause
        ?.let { cause ->
          if (cause is ErrnoException) {
            when (cause.errno) {
              OsConstants.ENOSPC -> {
                return AppListState.NoSpace
              }

              else -> null
            }
          } else null
        }
      // Either may still be null when the failure came before the output file was named.
      logExportFailure(
        storagePath = storagePath.orEmpty(),
        outFile = outFile ?: File(storagePath.orEmpty(), "$appName.apks"),
      )
      LogHelper.logException("AppHelper", e)
    }

    return AppListState.Failed
  }

  /**
   * When a BASE_APK group has entries, its first entry's path is replaced by the parser source's
   * path. A missing or empty group leaves the context unchanged.
   */
  private fun setBaseApkPath(apkSetParserContext: ParserContext) {
    apkSetParserContext.findGroup(SplitType.BASE_APK)
      ?.let { apkConfig ->
        if (apkConfig.entries
            .isNotEmpty()
        ) {
          val apkPart = apkConfig.entries[0]
          apkPart.updatePath(
            apkSetParserContext.source.path
          )
        }
      }
  }

  /**
   * The keys are evaluated at failure time, so "Has file created" reports whether the output file
   * exists after the failed attempt.
   */
  private fun logExportFailure(
    storagePath: String,
    outFile: File,
  ) {
    crashlytics.setCustomKeys {
      key(
        "Storage path",
        storagePath
      )
      key("SD Card base path", DocumentFileHelper.getSdCardBasePath(context).orEmpty())
      key(
        "Is SD Card Storage",
        !DocumentFileHelper.isInternalPath(context, storagePath)
      )
      key(
        "SD Card available",
        !DocumentFileHelper.getSdCardBasePath(context).isNullOrEmpty()
      )
      key(
        "File name",
        outFile.absolutePath
      )
      key("Has file created", outFile.exists())
      key(
        "Has storage permission",
        PermissionChecker.hasStoragePermission(context)
      )
      key(
        "Has SAF",
        context.hasSafPermission()
      )
      key(
        "SAF path",
        storage.baseSdPath!!
      )
      val lang = Locale.getDefault().displayLanguage
      key("Language", lang)
    }
  }

  companion object
}
