/*
 * Checked exception whose fixed message marks a logged-out Dropbox state.
 */
package com.example.sense.ContactManagment.Execeptions;

public class LoggedOutFromDropboxExeception extends Exception {

    public LoggedOutFromDropboxExeception(){
        super("ERROR_LOGGED_OUT_OF_DROPBOX_");
    }
}
