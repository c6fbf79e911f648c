package com.example.sense.ContactManagment.Github_ImportContacts;

/**
 * A contact's phone number and its type, already given as an index into C.NUMBER_TYPES.
 */
public class PhoneNumber {

    private final String number;
    private final int numberType;

    PhoneNumber(String number, int numberType) {
        this.number = number;
        this.numberType = numberType;
    }

    public String getNumber() {
        return number;
    }

    public int getNumberType() {
        return numberType;
    }
}
