package app.backup.util

import android.database.Cursor

/**
 * The column is looked up by name in the cursor's current row.
 */
fun Cursor.getIntValue(key: String) = getInt(getColumnIndex(key))

/**
 * A null column value gives null.
 */
fun Cursor.getStringValue(key: String): String? = getString(getColumnIndex(key))
