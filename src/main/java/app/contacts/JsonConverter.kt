package app.contacts

import app.model.ContactAddress
import app.model.ContactEmail
import app.model.ContactEvent
import app.model.ContactIm
import app.model.ContactPhone
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Every encode has a decode for the same element type, and all of them go through the one gson
 * instance.
 */
class JsonConverter {

    /** gson  */
    private val gson = Gson()

    /** long list type  */
    private val longListType = object : TypeToken<List<Long>>() {}.type

    /** string list type  */
    private val stringListType = object : TypeToken<List<String>>() {}.type

    /** phone list type  */
    private val phoneListType = object : TypeToken<List<ContactPhone>>() {}.type

    /** email list type  */
    private val emailListType = object : TypeToken<List<ContactEmail>>() {}.type

    /** address list type  */
    private val addressListType = object : TypeToken<List<ContactAddress>>() {}.type

    /** event list type  */
    private val eventListType = object : TypeToken<List<ContactEvent>>() {}.type

    /** im list type  */
    private val imListType = object : TypeToken<List<ContactIm>>() {}.type

    /**
     * Encode im list.
     *
     * @param imList the im list
     * @return the string
     */
    fun encodeImList(imList: ArrayList<ContactIm>): String {
        return gson.toJson(imList)
    }

    /**
     * Encode address list.
     *
     * @param addressList the address list
     * @return the string
     */
    fun encodeAddressList(addressList: ArrayList<ContactAddress>): String {
        return gson.toJson(addressList)
    }

    /**
     * Encode email list.
     *
     * @param emailList the email list
     * @return the string
     */
    fun encodeEmailList(emailList: ArrayList<ContactEmail>): String {
        return gson.toJson(emailList)
    }

    /**
     * Encode event list.
     *
     * @param eventList the event list
     * @return the string
     */
    fun encodeEventList(eventList: ArrayList<ContactEvent>): String {
        return gson.toJson(eventList)
    }

    /**
     * Decode address list.
     *
     * @param addressListInString the address list in string
     * @return the array list
     */
    fun decodeAddressList(addressListInString: String): ArrayList<ContactAddress> {
        // The element type comes from the type field passed here, not from the declared return
        // type, so each decode must pass the field for its own element class.
        return gson.fromJson(addressListInString, addressListType)
    }

    /**
     * Decode email list.
     *
     * @param emailListInString the email list in string
     * @return the array list
     */
    fun decodeEmailList(emailListInString: String): ArrayList<ContactEmail> {
        return gson.fromJson(emailListInString, emailListType)
    }

    /**
     * Decode event list.
     *
     * @param eventListInString the event list in string
     * @return the array list
     */
    fun decodeEventList(eventListInString: String): ArrayList<ContactEvent> {
        return gson.fromJson(eventListInString, eventListType)
    }

    /**
     * Decode im list.
     *
     * @param imListInString the im list in string
     * @return the array list
     */
    fun decodeImList(imListInString: String): ArrayList<ContactIm> {
        return gson.fromJson(imListInString, imListType)
    }

    /**
     * Decode phone list.
     *
     * @param phoneListInString the phone list in string
     * @return the array list
     */
    fun decodePhoneList(phoneListInString: String): ArrayList<ContactPhone> {
        return gson.fromJson(phoneListInString, phoneListType)
    }

    /**
     * Decode string list.
     *
     * @param stringListInString the string list in string
     * @return the array list
     */
    fun decodeStringList(stringListInString: String): ArrayList<String> {
        // Uses stringListType so the result holds String elements, matching what encodeStringList
        // writes.
        return gson.fromJson(stringListInString, stringListType)
    }

    fun encodePhoneList(phoneList: ArrayList<ContactPhone>): String {
        return gson.toJson(phoneList)
    }

    fun encodeStringList(StringList: ArrayList<String>): String {
        return gson.toJson(StringList)
    }
}
