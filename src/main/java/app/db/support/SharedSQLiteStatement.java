package app.db.support;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A helper class to create sql statements that are reused.
 * <p>
 * When a statement requested via this class, it is locked until it is released. While it is
 * locked, further requests get a newly compiled one-off statement instead.
 * <p>
 * Subclasses should typically expose type-safe helper methods to the database.
 */
public abstract class SharedSQLiteStatement {
    private final RoomDatabase database;

    private final AtomicBoolean lockFlag = new AtomicBoolean(false);

    private volatile SupportSQLiteStatement cachedStatement;

    public SharedSQLiteStatement(RoomDatabase database) {
        this.database = database;
    }

    /**
     * Creates the query text
     *
     * @return The SQL query to create the statement for.
     */
    protected abstract String createQuery();

    protected void assertNotMainThread() {
        database.assertNotMainThread();
    }

    private SupportSQLiteStatement createNewStatement() {
        String query = createQuery();
        return database.compileStatement(query);
    }

    private SupportSQLiteStatement getStatement(boolean canUseCachedValue) {
        SupportSQLiteStatement stmt;
        if (canUseCachedValue) {
            // Reached only by the lock holder, so at most one thread creates the cached statement
            // at a time.
            if (cachedStatement == null) {
                cachedStatement = createNewStatement();
            }
            stmt = cachedStatement;
        } else {
            // it is in use, create a one off statement
            stmt = createNewStatement();
        }
        return stmt;
    }

    /**
     * Call to get the statement. If the statement is being used, it will create a new one.
     */
    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        // Only the caller that flips the flag from false to true gets the cached statement. While
        // it is held, each concurrent caller gets a freshly compiled one.
        return getStatement(lockFlag.compareAndSet(false, true));
    }

    /**
     * Must call when statement will not be used anymore.
     */
    public void release(SupportSQLiteStatement statement) {
        // Only the cached statement clears the lock; releasing a one-off statement changes nothing
        // here.
        if (statement == cachedStatement) {
            lockFlag.set(false);
        }
    }
}
