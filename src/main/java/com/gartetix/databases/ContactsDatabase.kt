package com.gartetix.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.contacts.JsonConverter
import app.model.ContactRecord
import dao.ContactsDao

/**
 * The app's private contacts store ("phone storage hidden"). Room builds ContactsDatabase_Impl.
 */
@Database(entities = [ContactRecord::class], version = 1)
@TypeConverters(JsonConverter::class)
abstract class ContactsDatabase : RoomDatabase() {

    abstract fun getContactDao(): ContactsDao

    companion object {
        private var db: ContactsDatabase? = null

        /**
         * One instance per process, built on first use from the application context.
         */
        fun getDatabase(context: Context): ContactsDatabase {
            if (db == null) {
                synchronized(ContactsDatabase::class) {
                    if (db == null) {
                        db = Room.databaseBuilder(context.applicationContext, ContactsDatabase::class.java, "local_contacts.db")
                            .build()
                    }
                }
            }
            return db!!
        }
    }
}
