// Host stand-in for Android's call log provider (authority "call_log"), which Robolectric lacks:
// content://call_log/calls keeps its rows in SQLite with the columns the app reads and writes.
package hostproviders

/** The `calls` table: number, date (epoch ms), duration (seconds) and type of each call. */
class CallLogProvider : TableProvider(mapOf("calls" to "number TEXT, date INTEGER, duration INTEGER, type INTEGER"))
