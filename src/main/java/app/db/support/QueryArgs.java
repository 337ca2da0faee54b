/*
 * Holds SQL text and its positional arguments in per-type arrays indexed from 1, so one object
 * serves both as a query (getSql, getArgCount, bindTo) and as a program that records bind calls.
 * Callers get an instance from acquire, which reuses the smallest pooled instance whose capacity
 * covers the requested argument count, and hand it back with release, which files it under its
 * capacity and trims the pool. The pool is one static map shared by all threads and guarded by
 * synchronizing on it. bindTo replays the recorded values onto another program in index order.
 */
package app.db.support;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * An intermediate arguments holder that is optimized to be kept in a pool.
 */
public class QueryArgs implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Type tags kept in argTypes. Zero, found in a fresh array or after clearBindings, matches no
     * case in bindTo, so that index is skipped there.
     */
    private static final int ROOM_SQLITE_NULL = 1;
    private static final int ROOM_SQLITE_LONG = 2;
    private static final int ROOM_SQLITE_DOUBLE = 3;
    private static final int ROOM_SQLITE_STRING = 4;
    private static final int ROOM_SQLITE_BLOB = 5;

    /**
     * Pool of released instances, keyed by their capacity.
     */
    static final TreeMap<Integer, QueryArgs> pool = new TreeMap<>();

    /**
     * ceilingEntry returns the smallest capacity that is at least totalArgCount. For example, with
     * capacities 3 and 8 pooled and a request for 5, the 8-slot instance is taken out of the pool
     * and reused. If nothing is large enough, a new instance sized exactly totalArgCount is built
     * outside the lock.
     */
    public static QueryArgs acquire(String query, int totalArgCount) {
        synchronized (pool) {
            final Map.Entry<Integer, QueryArgs> entry = pool.ceilingEntry(totalArgCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                final QueryArgs args = entry.getValue();
                args.init(query, totalArgCount);
                return args;
            }
        }
        final QueryArgs newArgs = new QueryArgs(totalArgCount);
        newArgs.init(query, totalArgCount);
        return newArgs;
    }

    /**
     * Called only from release while the pool lock is held. Once the pool holds more than 15
     * entries, it drops the largest capacities until 10 remain: with 16 entries, toBeRemoved is 6,
     * and the descending iterator removes the 6 biggest.
     */
    private static void trimPool() {
        if (pool.size() > 15) {
            int toBeRemoved = pool.size() - 10;
            final Iterator<Integer> iterator = pool.descendingKeySet().iterator();
            while (iterator.hasNext() && toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    /**
     * Per-index tag that picks which value array bindTo reads for that position.
     */
    private final int[] argTypes;

    final long[] longArgs;

    final double[] doubleArgs;

    final String[] stringArgs;

    final byte[][] blobArgs;

    /**
     * Set by init. bindTo walks indices 1..argCount, which stays within the arrays because acquire
     * only hands out instances whose capacity is at least totalArgCount.
     */
    int argCount;

    final int capacity;

    private volatile String sql;

    /**
     * Each array gets capacity + 1 slots, so SQLite's 1-based positions 1..capacity index directly
     * and slot 0 is never used.
     */
    private QueryArgs(int capacity) {
        this.capacity = capacity;
        final int len = capacity + 1; // room for 1-based
        argTypes = new int[len];
        longArgs = new long[len];
        doubleArgs = new double[len];
        stringArgs = new String[len];
        blobArgs = new byte[len][];
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1; index <= argCount; index++) {
            switch (argTypes[index]) {
                case ROOM_SQLITE_NULL: {
                    program.bindNull(index);
                    break;
                }
                case ROOM_SQLITE_LONG: {
                    program.bindLong(index, longArgs[index]);
                    break;
                }
                case ROOM_SQLITE_DOUBLE: {
                    program.bindDouble(index, doubleArgs[index]);
                    break;
                }
                case ROOM_SQLITE_STRING: {
                    program.bindString(index, stringArgs[index]);
                    break;
                }
                case ROOM_SQLITE_BLOB: {
                    program.bindBlob(index, blobArgs[index]);
                    break;
                }
            }
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        argTypes[index] = ROOM_SQLITE_BLOB;
        blobArgs[index] = value;
    }

    @Override
    public void bindLong(int index, long value) {
        argTypes[index] = ROOM_SQLITE_LONG;
        longArgs[index] = value;
    }

    @Override
    public void bindNull(int index) {
        argTypes[index] = ROOM_SQLITE_NULL;
    }

    @Override
    public void bindDouble(int index, double value) {
        argTypes[index] = ROOM_SQLITE_DOUBLE;
        doubleArgs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        argTypes[index] = ROOM_SQLITE_STRING;
        stringArgs[index] = value;
    }

    @Override
    public void clearBindings() {
        // The long and double arrays are left as they are; once their tags are zeroed, bindTo no
        // longer reads them.
        Arrays.fill(argTypes, 0);
        Arrays.fill(stringArgs, null);
        Arrays.fill(blobArgs, null);
    }

    @Override
    public void close() {
        // we don't close, we'll drop.
    }

    void init(String query, int totalArgCount) {
        this.sql = query;
        this.argCount = totalArgCount;
    }

    /**
     * Call when you don't need to use this any more. It will keep the instance in a pool for
     * later re-use.
     */
    public void release() {
        // The pool keys on capacity, so a pooled instance of the same capacity is replaced by this
        // one. Once released, this object may be handed to another caller by acquire.
        synchronized (pool) {
            pool.put(capacity, this);
            trimPool();
        }
    }
}
