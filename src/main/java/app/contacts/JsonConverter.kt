package app.contacts

import kc.e_2
import model.ContactAddress
import model.ContactEmail
import model.ContactEvent
import model.ContactIm
import model.ContactPhone
import qc.a_2

/**
 * Every encode has a decode for the same element type, and all of them go through the one gson
 * instance.
 */
class JsonConverter {

    /** gson  */
    private val gson = e_2()

    /** long list type  */
    private val longListType = object : a_2<List<Long>>() {}.e()

    /** string list type  */
    private val stringListType = object : a_2<List<String>>() {}.e()

    /** phone list type  */
    private val phoneListType = object : a_2<List<ContactPhone>>() {}.e()

    /** email list type  */
    private val emailListType = object : a_2<List<ContactEmail>>() {}.e()

    /** address list type  */
    private val addressListType = object : a_2<List<ContactAddress>>() {}.e()

    /** event list type  */
    private val eventListType = object : a_2<List<ContactEvent>>() {}.e()

    /** im list type  */
    private val imListType = object : a_2<List<ContactIm>>() {}.e()

    /**
     * Encode im list.
     *
     * @param imList the im list
     * @return the string
     */
    fun encodeImList(imList: ArrayList<ContactIm>): String {
        return gson.q(imList)
    }

    /**
     * Encode address list.
     *
     * @param addressList the address list
     * @return the string
     */
    fun encodeAddressList(addressList: ArrayList<ContactAddress>): String {
        return gson.q(addressList)
    }

    /**
     * Encode email list.
     *
     * @param emailList the email list
     * @return the string
     */
    fun encodeEmailList(emailList: ArrayList<ContactEmail>): String {
        return gson.q(emailList)
    }

    /**
     * Encode event list.
     *
     * @param eventList the event list
     * @return the string
     */
    fun encodeEventList(eventList: ArrayList<ContactEvent>): String {
        return gson.q(eventList)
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
        return gson.j(addressListInString, addressListType)
    }

    /**
     * Decode email list.
     *
     * @param emailListInString the email list in string
     * @return the array list
     */
    fun decodeEmailList(emailListInString: String): ArrayList<ContactEmail> {
        return gson.j(emailListInString, emailListType)
    }

    /**
     * Decode event list.
     *
     * @param eventListInString the event list in string
     * @return the array list
     */
    fun decodeEventList(eventListInString: String): ArrayList<ContactEvent> {
        return gson.j(eventListInString, eventListType)
    }

    /**
     * Decode im list.
     *
     * @param imListInString the im list in string
     * @return the array list
     */
    fun decodeImList(imListInString: String): ArrayList<ContactIm> {
        return gson.j(imListInString, imListType)
    }

    /**
     * Decode phone list.
     *
     * @param phoneListInString the phone list in string
     * @return the array list
     */
    fun decodePhoneList(phoneListInString: String): ArrayList<ContactPhone> {
        return gson.j(phoneListInString, phoneListType)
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
        return gson.j(stringListInString, stringListType)
    }

    fun encodePhoneList(phoneList: ArrayList<ContactPhone>): String {
        return gson.q(phoneList)
    }

    fun encodeStringList(StringList: ArrayList<String>): String {
        return gson.q(StringList)
    }
}
