/*
 * Maps ContactRecord objects to and from rows of the contacts table through a Room database. The
 * constructor builds two reusable statements: an INSERT OR REPLACE whose 18 placeholders are
 * filled from a record, and a DELETE by id. insert and deleteById each run in a transaction of
 * their own, while getAll runs a one-off query and rebuilds each record column by column. The six
 * list fields (phones, emails, events, addresses, websites, IMs) are stored as text: JsonConverter
 * encodes them in bind and decodes them in getAll, so both directions must stay in step.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contacts.JsonConverter;
import app.model.ContactAddress;
import app.model.ContactEmail;
import app.model.ContactEvent;
import app.model.ContactIm;
import app.model.ContactPhone;
import app.model.ContactRecord;

/**
 * Room's implementation of ContactsDao; the list columns go through JsonConverter.
 */
public final class ContactsDao_Impl implements ContactsDao {
   /**
    * Every statement is compiled against this database and every transaction runs on it; each
    * method first asserts that no suspending transaction is open on the calling thread.
    */
   private final RoomDatabase __db;

   /**
    * Holds the compiled insert statement, so bind must fill placeholders in exactly the column
    * order given by createQuery.
    */
   private final EntityInsertionAdapter<ContactRecord> __insertionAdapterOfContactRecord;

   /**
    * Acquired and released around each deleteById call, so the compiled statement is reused rather
    * than compiled again every time.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteById;

   /**
    * One converter serves both directions: each list column written by an encode call in bind is
    * read back by the matching decode call in getAll.
    */
   private final JsonConverter __jsonConverter = new JsonConverter();

   public ContactsDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfContactRecord = new EntityInsertionAdapter<ContactRecord>(__db) {
         @Override
         public String createQuery() {
            // This column order fixes placeholder positions 1 to 18 used by bind. Adding a column
            // means adding a placeholder here, a bind call at the same position, and a read in
            // getAll.
            return "INSERT OR REPLACE INTO `contacts` (`id`,`prefix`,`first_name`,`middle_name`,`surname`,`suffix`,`nickname`,`photo`,`phone_numbers`,`emails`,`events`,`starred`,`addresses`,`notes`,`company`,`job_position`,`websites`,`ims`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Positions follow the column list. For example, a record with id 7 binds 7 at position
         // 1, photo at 8 and the encoded phone list at 9, so on a conflict over that id REPLACE
         // swaps out the stored row.
         @Override
         public void bind(SupportSQLiteStatement stmt, ContactRecord value) {
            // A null id lets SQLite assign the next AUTOINCREMENT value.
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindLong(1, value.getId());
            }
            // These text columns are bound directly; only id and photo are checked for null before
            // binding.
            stmt.bindString(2, value.getPrefix());
            stmt.bindString(3, value.getFirstName());
            stmt.bindString(4, value.getMiddleName());
            stmt.bindString(5, value.getSurname());
            stmt.bindString(6, value.getSuffix());
            stmt.bindString(7, value.getNickname());
            if (value.getPhoto() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindBlob(8, value.getPhoto());
            }
            // List columns go in as encoded text: phones at 9, emails 10, events 11, addresses 13,
            // websites 17, IMs 18.
            stmt.bindString(9, __jsonConverter.encodePhoneList(value.getPhoneNumbers()));
            stmt.bindString(10, __jsonConverter.encodeEmailList(value.getEmails()));
            stmt.bindString(11, __jsonConverter.encodeEventList(value.getEvents()));
            // starred is stored as an integer column and read back with getInt.
            stmt.bindLong(12, value.getStarred());
            stmt.bindString(13, __jsonConverter.encodeAddressList(value.getAddresses()));
            stmt.bindString(14, value.getNotes());
            stmt.bindString(15, value.getCompany());
            stmt.bindString(16, value.getJobPosition());
            stmt.bindString(17, __jsonConverter.encodeStringList(value.getWebsites()));
            stmt.bindString(18, __jsonConverter.encodeImList(value.getIms()));
         }
      };
      // Its single placeholder receives the id passed to deleteById.
      this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM contacts WHERE id = ?";
         }
      };
   }

   /**
    * If insertAndReturnId throws, setTransactionSuccessful is skipped, so endTransaction rolls the
    * insert back and the exception reaches the caller.
    */
   @Override
   public long insert(final ContactRecord contact) {
      __db.assertNotSuspendingTransaction();
      __db.beginTransaction();
      try {
         // The returned value is the row id SQLite gives the written row, including a newly
         // assigned id when the record's id was null.
         long _result = __insertionAdapterOfContactRecord.insertAndReturnId(contact);
         __db.setTransactionSuccessful();
         return _result;
      } finally {
         __db.endTransaction();
      }
   }

   /**
    * deleteById(5) returns 1 when a row with id 5 exists and 0 when none does, since
    * executeUpdateDelete counts the affected rows.
    */
   @Override
   public int deleteById(final int id) {
      __db.assertNotSuspendingTransaction();
      // Acquire and release are paired, with release in the finally block, so the shared statement
      // is handed back even when the delete throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
      _stmt.bindLong(1, id);
      __db.beginTransaction();
      try {
         final int _result = _stmt.executeUpdateDelete();
         __db.setTransactionSuccessful();
         return _result;
      } finally {
         __db.endTransaction();
         __preparedStmtOfDeleteById.release(_stmt);
      }
   }

   /**
    * An empty table gives an empty list, not null.
    */
   @Override
   public List<ContactRecord> getAll() {
      final String _sql = "SELECT * FROM contacts";
      // The query has no placeholders, so it is acquired with zero arguments; it goes back to the
      // pool in the finally block.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         // Indexes are looked up once by name before the loop, and getColumnIndexOrThrow throws if
         // any of the 18 columns is missing, so a schema mismatch fails here rather than partway
         // through the rows.
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
         final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
         final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middle_name");
         final int _cursorIndexOfSurname = CursorUtil.getColumnIndexOrThrow(_cursor, "surname");
         final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
         final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
         final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
         final int _cursorIndexOfPhoneNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_numbers");
         final int _cursorIndexOfEmails = CursorUtil.getColumnIndexOrThrow(_cursor, "emails");
         final int _cursorIndexOfEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "events");
         final int _cursorIndexOfStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "starred");
         final int _cursorIndexOfAddresses = CursorUtil.getColumnIndexOrThrow(_cursor, "addresses");
         final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
         final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
         final int _cursorIndexOfJobPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "job_position");
         final int _cursorIndexOfWebsites = CursorUtil.getColumnIndexOrThrow(_cursor, "websites");
         final int _cursorIndexOfIms = CursorUtil.getColumnIndexOrThrow(_cursor, "ims");
         // Sized to the cursor's row count, so the list never has to grow while rows are added.
         final List<ContactRecord> _result = new ArrayList<ContactRecord>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            // id is read as an Integer so a NULL column stays null instead of becoming a number.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
               _tmpId = null;
            } else {
               _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
            final String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
            final String _tmpSurname = _cursor.getString(_cursorIndexOfSurname);
            final String _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
            final String _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final byte[] _tmpPhoto;
            // A NULL photo likewise stays null instead of being read as a blob.
            if (_cursor.isNull(_cursorIndexOfPhoto)) {
               _tmpPhoto = null;
            } else {
               _tmpPhoto = _cursor.getBlob(_cursorIndexOfPhoto);
            }
            // Each list column is decoded from the text that the matching encode call in bind
            // wrote.
            final ArrayList<ContactPhone> _tmpPhoneNumbers = __jsonConverter.decodePhoneList(_cursor.getString(_cursorIndexOfPhoneNumbers));
            final ArrayList<ContactEmail> _tmpEmails = __jsonConverter.decodeEmailList(_cursor.getString(_cursorIndexOfEmails));
            final ArrayList<ContactEvent> _tmpEvents = __jsonConverter.decodeEventList(_cursor.getString(_cursorIndexOfEvents));
            final int _tmpStarred = _cursor.getInt(_cursorIndexOfStarred);
            final ArrayList<ContactAddress> _tmpAddresses = __jsonConverter.decodeAddressList(_cursor.getString(_cursorIndexOfAddresses));
            final String _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
            final String _tmpJobPosition = _cursor.getString(_cursorIndexOfJobPosition);
            final ArrayList<String> _tmpWebsites = __jsonConverter.decodeStringList(_cursor.getString(_cursorIndexOfWebsites));
            final ArrayList<ContactIm> _tmpIms = __jsonConverter.decodeImList(_cursor.getString(_cursorIndexOfIms));
            // Argument order here must match ContactRecord's constructor; it follows the same
            // column order as the insert.
            final ContactRecord _item = new ContactRecord(_tmpId, _tmpPrefix, _tmpFirstName, _tmpMiddleName, _tmpSurname, _tmpSuffix, _tmpNickname, _tmpPhoto, _tmpPhoneNumbers, _tmpEmails, _tmpEvents, _tmpStarred, _tmpAddresses, _tmpNotes, _tmpCompany, _tmpJobPosition, _tmpWebsites, _tmpIms);
            _result.add(_item);
         }
         return _result;
      } finally {
         // The cursor is closed and the query released on both normal return and exception.
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * JsonConverter is created here rather than provided, so no converter has to be supplied.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
