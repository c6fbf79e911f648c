/*
 * Holds one shared DbxClientV2. initializeClient builds it once from a token, resetClient clears
 * it so a later initialization can use a new token, and getClient throws IllegalStateException
 * until it is set.
 */
package com.example.sense.ContactManagment.DropboxController;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.util.Locale;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void initializeClient(String accessToken){

        // A call while a client exists ignores the new token; InitializeDropBoxClient resets first
        // when IS_LOGGING_OUT is set.
        if (sDbxClient == null) {
                // The default locale string, such as en_US, is sent as the request locale.
                String _lang = Locale.getDefault().toString();

                DbxRequestConfig _requestConfig = new DbxRequestConfig(
                    "exaCustomer Manager App", // Application name
                     _lang,                                 // Language
                      OkHttpRequestor.INSTANCE             // Network
                );

                sDbxClient = new DbxClientV2(_requestConfig, accessToken);
        }
    }


    public static void resetClient(){

        sDbxClient = null;
    }


    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
