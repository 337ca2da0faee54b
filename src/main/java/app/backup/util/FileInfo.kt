/*
 * Converts a File into a FileDirItem with its path, name, directory flag, 0 and size.
 */
package app.backup.util

import app.model.FileDirItem
import java.io.File

fun File.toFileInfo()= FileDirItem(absolutePath, name, File(absolutePath).isDirectory, 0, length())
