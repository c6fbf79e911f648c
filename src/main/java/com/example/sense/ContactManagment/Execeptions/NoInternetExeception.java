/*
 * Checked exception with no arguments and the fixed message NO_INTERNET_ERROR_.
 */
package com.example.sense.ContactManagment.Execeptions;

public class NoInternetExeception extends Exception {

    public NoInternetExeception(){
        super("NO_INTERNET_ERROR_");
    }

}
