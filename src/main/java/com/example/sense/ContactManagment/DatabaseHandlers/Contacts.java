/*
 * Mutable holder for one contact row: an int id plus first name, last name, email, contact number
 * and address strings, each with a plain getter and setter. Nothing is checked, so any field may
 * stay null and the id stays 0 until set. In SqlController.deleteContact, only the id is used, to
 * carry the found row's key into the delete call.
 */
package com.example.sense.ContactManagment.DatabaseHandlers;

public class Contacts {

    /**
     * Holds the value read from the table's first column in deleteContact, which then deletes by
     * this id.
     */
    private int _id;
    private String _userFirstName;
    private String _userLastName;
    private String _userEmailID;
    private String _userContactNumber;
    private String _userAddress;


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_userFirstName() {
        return _userFirstName;
    }

    public void set_userFirstName(String _userFirstName) {
        this._userFirstName = _userFirstName;
    }

    public String get_userLastName() {
        return _userLastName;
    }

    public void set_userLastName(String _userLastName) {
        this._userLastName = _userLastName;
    }

    public String get_userEmailID() {
        return _userEmailID;
    }

    public void set_userEmailID(String _userEmailID) {
        this._userEmailID = _userEmailID;
    }

    public String get_userContactNumber() {
        return _userContactNumber;
    }

    public void set_userContactNumber(String _userContactNumber) {
        this._userContactNumber = _userContactNumber;
    }

    public String get_userAddress() {
        return _userAddress;
    }

    public void set_userAddress(String _userAddress) {
        this._userAddress = _userAddress;
    }
}
