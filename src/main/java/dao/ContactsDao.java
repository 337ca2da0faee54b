package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.ContactRecord;

/**
 * The private contacts table. ContactsDao_Impl is the hand-written implementation.
 */
@Dao
public interface ContactsDao {
   @Query("SELECT * FROM contacts")
   List<ContactRecord> getAll();

   /**
    * Returns the row id of the inserted or replaced row.
    */
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   long insert(ContactRecord contact);

   /**
    * Returns the number of rows deleted.
    */
   @Query("DELETE FROM contacts WHERE id = :id")
   int deleteById(int id);
}
