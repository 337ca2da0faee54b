/*
 * Builds and checks the single-table contacts database on top of the support SQLite helper.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and validates the
 * `contacts` table at schema version 1. onOpen stores the opened handle and starts the
 * invalidation tracker before user callbacks run. getContactDao hands out one lazily built DAO per
 * database instance. clearAllTables empties the table and then checkpoints and compacts the file.
 */
package com.gartetix.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.ContactsDao;
import dao.ContactsDao_Impl;

public final class ContactsDatabase_Impl extends ContactsDatabase {
   /**
    * Volatile so that a DAO published by one thread inside the synchronized block is seen fully
    * built by threads that read it on the fast path without locking.
    */
   private volatile ContactsDao contactDao;

   @Override
   public ContactsDao getContactDao() {
      // Double-checked locking: the unlocked read skips the monitor once the DAO exists, and the
      // second check under the lock stops two racing threads from each building their own
      // instance.
      if (this.contactDao != null) {
         return this.contactDao;
      } else {
         synchronized (this) {
            if (this.contactDao == null) {
               this.contactDao = new ContactsDao_Impl(this);
            }

            return this.contactDao;
         }
      }
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
      HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
      // Only `contacts` is tracked, with no shadow tables or views, so queries touching it get
      // change notifications.
      InvalidationTracker tracker = new InvalidationTracker(this, shadowTablesMap, viewTables, "contacts");
      return tracker;
   }

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // The 1 passed to the delegate is the schema version; a change to the table definitions
      // below needs a new version and matching identity hash.
      RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            // These column names, types and NOT NULL flags must stay identical to the expected
            // TableInfo in onValidateSchema, or validation fails on the next open.
            db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `prefix` TEXT NOT NULL, `first_name` TEXT NOT NULL, `middle_name` TEXT NOT NULL, `surname` TEXT NOT NULL, `suffix` TEXT NOT NULL, `nickname` TEXT NOT NULL, `photo` BLOB, `phone_numbers` TEXT NOT NULL, `emails` TEXT NOT NULL, `events` TEXT NOT NULL, `starred` INTEGER NOT NULL, `addresses` TEXT NOT NULL, `notes` TEXT NOT NULL, `company` TEXT NOT NULL, `job_position` TEXT NOT NULL, `websites` TEXT NOT NULL, `ims` TEXT NOT NULL)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contacts_id` ON `contacts` (`id`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The hash stored here is the same first hash string passed to RoomOpenHelper below,
            // so an opened file can be compared against the code's schema; the two literals must
            // be changed together.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9ebbb20034e1078c546681bf953a447d')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            // Only `contacts` is dropped; the registered callbacks are then told a destructive
            // migration happened, and a null callback list just skips that step.
            db.execSQL("DROP TABLE IF EXISTS `contacts`");
            if (ContactsDatabase_Impl.this.mCallbacks != null) {
               int size = ContactsDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ContactsDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
               }
            }

         }

         @Override
         protected void onCreate(SupportSQLiteDatabase db) {
            if (ContactsDatabase_Impl.this.mCallbacks != null) {
               int size = ContactsDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ContactsDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            // The handle is stored and the tracker initialised before callbacks run, so callbacks
            // that query or observe the database find it ready.
            ContactsDatabase_Impl.this.mDatabase = db;
            ContactsDatabase_Impl.this.internalInitInvalidationTracker(db);
            if (ContactsDatabase_Impl.this.mCallbacks != null) {
               int size = ContactsDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ContactsDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
               }
            }

         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase db) {
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase db) {
            // Removes full-text-search sync triggers before any migration so they cannot fire
            // against tables being rewritten.
            DBUtil.dropFtsSyncTriggers(db);
         }

         @Override
         protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(18);
            // Arguments are name, type, not-null, primary-key position, default and origin; `id`
            // is the only primary key column (position 1) and is nullable because its DDL has no
            // NOT NULL.
            columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String)null, 1));
            columns.put("prefix", new TableInfo.Column("prefix", "TEXT", true, 0, (String)null, 1));
            columns.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, (String)null, 1));
            columns.put("middle_name", new TableInfo.Column("middle_name", "TEXT", true, 0, (String)null, 1));
            columns.put("surname", new TableInfo.Column("surname", "TEXT", true, 0, (String)null, 1));
            columns.put("suffix", new TableInfo.Column("suffix", "TEXT", true, 0, (String)null, 1));
            columns.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, (String)null, 1));
            columns.put("photo", new TableInfo.Column("photo", "BLOB", false, 0, (String)null, 1));
            columns.put("phone_numbers", new TableInfo.Column("phone_numbers", "TEXT", true, 0, (String)null, 1));
            columns.put("emails", new TableInfo.Column("emails", "TEXT", true, 0, (String)null, 1));
            columns.put("events", new TableInfo.Column("events", "TEXT", true, 0, (String)null, 1));
            columns.put("starred", new TableInfo.Column("starred", "INTEGER", true, 0, (String)null, 1));
            columns.put("addresses", new TableInfo.Column("addresses", "TEXT", true, 0, (String)null, 1));
            columns.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, (String)null, 1));
            columns.put("company", new TableInfo.Column("company", "TEXT", true, 0, (String)null, 1));
            columns.put("job_position", new TableInfo.Column("job_position", "TEXT", true, 0, (String)null, 1));
            columns.put("websites", new TableInfo.Column("websites", "TEXT", true, 0, (String)null, 1));
            columns.put("ims", new TableInfo.Column("ims", "TEXT", true, 0, (String)null, 1));
            HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(1);
            indices.add(new TableInfo.Index("index_contacts_id", true, Arrays.asList("id")));
            TableInfo expected = new TableInfo("contacts", columns, foreignKeys, indices);
            TableInfo existing = TableInfo.read(db, "contacts");
            // Any difference in columns, indices or foreign keys gives a failed result whose
            // message prints both the expected and the found table.
            if (!expected.equals(existing)) {
               return new RoomOpenHelper.ValidationResult(false, "contacts(app.model.ContactRecord).\n Expected:\n" + expected + "\n" + " Found:\n" + existing);
            } else {
               return new RoomOpenHelper.ValidationResult(true, (String)null);
            }
         }
      }, "9ebbb20034e1078c546681bf953a447d", "ead6c11bb637ffdc31c12e6e55aee391");
      // The helper opens the file named in the configuration and routes create, open and migrate
      // events through the callback above.
      SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelperCallback).build();
      return configuration.sqliteOpenHelperFactory.create(config);
   }

   @Override
   public void clearAllTables() {
      // Rejects calls from the main thread, since the delete, checkpoint and VACUUM below block on
      // disk I/O.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `contacts`");
         super.setTransactionSuccessful();
      } finally {
         // Runs whether or not the delete succeeded; the full WAL checkpoint pushes the deletion
         // into the main file before compaction.
         super.endTransaction();
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
         // still open.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> converters = new HashMap<Class<?>, List<Class<?>>>();
      // Reports the converter classes the DAO needs, keyed by the DAO class, so they can be
      // checked at build time.
      converters.put(ContactsDao.class, ContactsDao_Impl.getRequiredConverters());
      return converters;
   }
}
