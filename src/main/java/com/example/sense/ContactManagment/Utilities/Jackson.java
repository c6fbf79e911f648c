/*
 * Reads and writes the app's data as JSON files with Jackson's ObjectMapper: the contact database,
 * single contacts and Dropbox metadata. Read methods return the parsed object, or null when the
 * file is absent, the argument is null or parsing throws. Write methods return true only when
 * writeValue did not throw and the target file exists afterwards. Paths come from C or from
 * ContactPathNames at each call, and every method builds its own ObjectMapper. getInstance hands
 * out one shared object.
 */
package com.example.sense.ContactManagment.Utilities;

import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.SystemDataBase.DropboxMetaDataDB;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import static com.example.sense.ContactManagment.Utilities.D.ERROR;
import static com.example.sense.ContactManagment.Utilities.D.SUCCESS;

/*Jackson Utilities*/
public class Jackson {

    private static Jackson instance;
    private String jacksonFolderPath = "";
    private String jacksonDbFilePath = "";
    private String jacksonContactFolderPath = "";
    private Exception exception;


    /**
     * Being synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized Jackson getInstance() {
        if (instance == null)
            instance = new Jackson();
        return instance;
    }



    /*read Jackson DataBase from C.jacksonDbFilePath*/
    public DataBase readJacksonDbFile() {
        ObjectMapper mapper = new ObjectMapper();
        DataBase dataBase = null;

        // The path is read from C at every call, so it must be set before the first read. A
        // missing file yields null.
        String filePath = C.jacksonDbFilePath;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                dataBase = mapper.readValue(file, DataBase.class);
                // A DataBase that parses but has null APP_CONTACTS is still returned. It is only
                // flagged by the error message.
                if (dataBase == null || dataBase.APP_CONTACTS == null)
                    V.logError(currentThread(), "ERROR_Can't find Jackson db imgFile");
                else
                    V.logOK(currentThread(), SUCCESS + "Jackson is read");
            } else
                V.logError(currentThread(), "ERROR_Couldn't find file");

        } catch (IOException ex) {
            V.logError(currentThread(), ERROR + ex.getMessage());
        }

        return dataBase;
    }



    /*read Jackson DataBase from a file*/
    public DataBase readJacksonDbFile(File _file) {
        ObjectMapper mapper = new ObjectMapper();
        DataBase dataBase = null;
        // A null argument raises IllegalArgumentException, which is caught below, so the caller
        // gets null rather than an exception.
        try {

            // File is null
            if (_file == null)
                throw new IllegalArgumentException("Jackson imgFile is null");
            else
                // read database.jackson from a File, to DataBase class
                dataBase = mapper.readValue(_file, DataBase.class);

            if (dataBase == null || dataBase.APP_CONTACTS == null) {
                V.logError(currentThread(), ERROR + "dataBase Jackson failed in deparsing object");
            } else
                V.logOK(currentThread(), SUCCESS + "dataBase Jackson is read");
        } catch (IllegalArgumentException ire) {
            V.logError(currentThread(), ERROR + "Jackson read imgFile: " + ire.getMessage());

        } catch (IOException e) {
            V.logError(currentThread(), ERROR + "Reading Jackson imgFile failed: " + e.getMessage());
        }
        return dataBase;
    }


    /*read JacksonContact from filePath*/
    public Contact readJacksonContactFile(String filepath) {
        ObjectMapper mapper = new ObjectMapper();
        Contact contact = null;

        try {
            File file = new File(filepath);
            if (file.exists()) {
                // Returns null when the file is missing or unparsable. The caller must check for
                // it.
                contact = mapper.readValue(file, Contact.class);
                if (contact == null)
                    V.logError(currentThread(), ERROR + "ActionStack Jackson failed in parsing object");
                else
                    V.logOK(currentThread(), SUCCESS + "ActionStack Jackson is read");
            } else
                V.logError(currentThread(), "Can't find the imgFile!");
        } catch (IOException ex) {
            V.logError(currentThread(), ERROR + ex.getMessage());
        }


        return contact;
    }



    /*write DataBase to database.jackson at C.jacksonDbFilePath*/
    public boolean writeJacksonDb(DataBase db) {
        boolean result = false;
        ObjectMapper mapper = new ObjectMapper();
        String msg = "";
        String folder = C.jacksonDbFilePath;

        try {
            // writeValue replaces any existing file. The existence check afterwards decides the
            // result.
            mapper.writeValue(new File(folder), db);

            if (new File(folder).exists()) {
                msg = SUCCESS + "db Jackson written";
                result = true;
            } else
                V.logError(currentThread(), "Wrote db Jackson imgFile but can't find the imgFile!");
        } catch (IOException ex) {
            msg = ERROR + ex.getMessage();
        }

        V.logResult(currentThread(), msg);
        return result;
    }



    /*write the contact with this uuid to its generated local Jackson file path*/
    public boolean writeJacksonContact(String _uuid) {
        String msg = "";
        ObjectMapper mapper = new ObjectMapper();

        boolean result = false;

        // The contact is a clone taken from the DataBase singleton. An unknown uuid returns false
        // without touching any file.
        Contact contact = DataBase.getInstance().getClonedContactByUuid(_uuid);
        if (contact == null)
            return false;
        else {
            // The target file path is derived from the contact's name by ContactPathNames.
            String folder = ContactPathNames.generateJacksonApplocalFilePath(contact.name);


            try {
                mapper.writeValue(new File(folder), contact);

                if (new File(folder).exists()) {
                    msg = SUCCESS + " " + contact.name + " Jackson is written";
                    // Success returns at once, so the V.logResult call below runs only after a
                    // failure.
                    return true;
                } else
                    V.logError(currentThread(), "Can't find file" + folder);
            } catch (IOException ex) {
                msg = ERROR + ex.getMessage();
                V.logError(currentThread(), "Error writing " + folder);
            }

            V.logResult(currentThread(), msg);
        }

        return result;
    }

    /*write the contact to its generated local Jackson file path*/
    public boolean writeJacksonContact(Contact _contact) {
        String msg = "";
        ObjectMapper mapper = new ObjectMapper();

        boolean result = false;

        // _contact must be non-null, since its name is read before the try block.
        String folder = ContactPathNames.generateJacksonApplocalFilePath(_contact.name);


        try {
            mapper.writeValue(new File(folder), _contact);

            if (new File(folder).exists()) {
                msg = SUCCESS + " " + _contact.name + " Jackson is written";
                // As in the uuid overload, success returns here and skips V.logResult.
                return true;
            } else
                V.logError(currentThread(), "Can't find file" + folder);
        } catch (IOException ex) {
            msg = ERROR + ex.getMessage();
            V.logError(currentThread(), "Error writing " + folder);
        }

        V.logResult(currentThread(), msg);

        return result;
    }





    /*write DropboxMetaDataDB to C.jacksonDropboxMetaDataFilePath*/
    public boolean writeJacksonDropboxMetaData(DropboxMetaDataDB db) {
        boolean result = false;
        ObjectMapper mapper = new ObjectMapper();
        String msg = "";
        // Like the database path, this comes from C and must be set before the call.
        String folder = C.jacksonDropboxMetaDataFilePath;

        try {
            mapper.writeValue(new File(folder), db);
            if (new File(folder).exists()) {
                msg = SUCCESS + "ActionStack Jackson written";
                result = true;
            } else
                V.logError(currentThread(), "Wrote ActionStack Jackson imgFile but can't find the imgFile!");
        } catch (IOException ex) {
            msg = ERROR + ex.getMessage();
        }

        V.logResult(currentThread(), msg);
        return result;
    }


    /**
     * Supplies the thread passed as the first argument to every V call in this class.
     */
    private Thread currentThread() {
        return Thread.currentThread();
    }
}
