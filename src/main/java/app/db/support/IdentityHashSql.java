package app.db.support;

public class IdentityHashSql {

    /**
     * Creates a SQL query statement that will insert or replace the identity hash passed into the
     * room_master_table.
     *
     * @param newIdentityHash Identity hash of the database
     * @return The SQL query to insert or replace the identity hash
     */
    public static String buildInsertSql(String newIdentityHash) {
        // The id is always the same constant, so INSERT OR REPLACE keeps a single row and
        // overwrites its hash.
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + newIdentityHash + "')";
    }
}
