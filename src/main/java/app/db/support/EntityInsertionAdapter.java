package app.db.support;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * An adapter class to insert an entity.
 * <p>
 * This class is a convenient wrapper around a prepared sqlite statement to insert an entity object.
 * For a given entity of type <code>T</code>, it holds a prepared sqlite statement to insert them
 * and the subclasses must implement the binding method to fill all values.
 *
 * @param <T> The type of the entities that this adapter can convert into database rows.
 */
public abstract class EntityInsertionAdapter<T> extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Bind the values in the given entity to a sqlite statement.
     *
     * @param statement The sqlite statement that should be bound/used.
     * @param entity The entity that holds the information.
     */
    protected abstract void bind(SupportSQLiteStatement statement, T entity);

    /**
     * Inserts the given entity into the database.
     */
    public final void insert(T entity) {
        // The statement is shared through acquire and release, so it is bound fresh on every call.
        // It is released in the finally block even when bind throws; otherwise the cached
        // statement would stay locked.
        final SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

    /**
     * Inserts the given entity into the database and returns the rowId of inserted row.
     */
    public final long insertAndReturnId(T entity) {
        final SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            // Same sequence as insert, but the value executeInsert returns is passed back to the caller
            // instead of being discarded.
            return stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

}
