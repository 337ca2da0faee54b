/*
 * Room entity for the private contacts table. Each property maps to the column named in its
 * ColumnInfo. The list fields hold ArrayLists of the contact value classes, the photo is raw
 * bytes, and the organisation is split into two separate text columns.
 */
package app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One row of the private "phone storage hidden" contacts table. The list columns are stored as
 * JSON through JsonConverter.
 */
@Entity(tableName = "contacts", indices = [(Index(value = ["id"], unique = true))])
data class ContactRecord(
    @PrimaryKey(autoGenerate = true) var id: Int?,
    @ColumnInfo(name = "prefix") var prefix: String,
    @ColumnInfo(name = "first_name") var firstName: String,
    @ColumnInfo(name = "middle_name") var middleName: String,
    @ColumnInfo(name = "surname") var surname: String,
    @ColumnInfo(name = "suffix") var suffix: String,
    @ColumnInfo(name = "nickname") var nickname: String,
    @ColumnInfo(name = "photo", typeAffinity = ColumnInfo.BLOB) var photo: ByteArray?,
    @ColumnInfo(name = "phone_numbers") var phoneNumbers: ArrayList<ContactPhone>,
    @ColumnInfo(name = "emails") var emails: ArrayList<ContactEmail>,
    @ColumnInfo(name = "events") var events: ArrayList<ContactEvent>,
    @ColumnInfo(name = "starred") var starred: Int,
    @ColumnInfo(name = "addresses") var addresses: ArrayList<ContactAddress>,
    @ColumnInfo(name = "notes") var notes: String,
    @ColumnInfo(name = "company") var company: String,
    @ColumnInfo(name = "job_position") var jobPosition: String,
    @ColumnInfo(name = "websites") var websites: ArrayList<String>,
    @ColumnInfo(name = "ims") var ims: ArrayList<ContactIm>
)
