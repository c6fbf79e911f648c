/*
 * Runs the screen for creating a contact or editing an existing one, backed by static fields so
 * the contact being edited outlives this fragment instance. A parent fragment first calls
 * setFragmentArguments, which sorts its list, picks the contact by uuid and stores deep copies.
 * initializeScreen then fills the text fields and hosts child fragments for phone numbers, emails
 * and URLs, each handed the same contact. The accept menu item copies the fields back through
 * setUiContactValues and takes one of three paths, chosen by mode and parentCaller: create, edit
 * from the customer list, or edit from the mobile contacts list. A picked picture is held in
 * contactImageFile and copied into the app photo folder only when the contact is saved.
 */
package com.example.sense.ContactManagment.FragCreatContact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.FragCreatContact.ViewEmails.FragEmails;
import com.example.sense.ContactManagment.FragCreatContact.ViewNumbers.FragPhNum;
import com.example.sense.ContactManagment.FragCreatContact.ViewUrls.FragmentUrls;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.MyApplication;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.ObserverUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Implements Observer so that update() receives internet and Dropbox-access change notices while
 * the fragment is resumed.
 */
public class FragmentCreateContact extends FragmentParent implements Observer {
    public static final String FRAGMENT_TYPE = "FragmentCreateContact";
    /**
     * The contact being edited. It is static, so it survives when this fragment is recreated, and
     * reset() replaces it with a blank Contact.
     */
    private static Contact contact = new Contact();
    /**
     * Copy of the contact taken in setFragmentArguments before any edit. Its name goes to the
     * update action as the old name.
     */
    private static Contact contactBackup = new Contact();
    /**
     * Deep copy of the list handed in by the parent. In the mobile-contacts path the edited
     * contact is put into it and the whole list is handed back.
     */
    private static ArrayList<Contact> contactListVault = new ArrayList<>();
    /**
     * Index of the contact in the sorted list. It is clamped to 0 whenever a lookup gives a
     * negative value.
     */
    private static int contactPosition = 0;
    /**
     * Name of the fragment that opened this screen. It decides where cancel and accept return to,
     * and whether the name field can be locked.
     */
    private static String parentCaller = "";

    /**
     * Either "ACTION_CREATE_CONTACT_" or "ACTION_EDIT_CONTACT_", which selects the accept branch
     * and the title. After reset() it is empty, so accept falls into the default branch.
     */
    private String mode = "";

    private MenuItem addCustomer;
    private MenuItem cancel;
    /**
     * Set once a picture has been picked. When it is true, saving copies the picture into the
     * photo folder.
     */
    private boolean imageChanged = false;

    private ImageView picture;
    private EditText name;
    private EditText address;
    private EditText remarks;

    /**
     * Kept so that setFragmentArguments can refresh the screen when arguments arrive after the
     * layout has been inflated.
     */
    private View view = null;
    /**
     * Uuid from the last setFragmentArguments call. Cancelling from the customer list passes it
     * back so that list can return to the same contact.
     */
    private String contactUuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_singlecontact_content, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the screen on every start from the static contact. onPause writes the typed
        // text into that contact first, so input survives a trip to the image chooser.
        if (view != null) initializeScreen(view);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The items are looked up and their listeners attached again each time the menu is
        // prepared.
        addCustomer = menu.findItem(R.id.acceptChanges);
        addCustomer.setOnMenuItemClickListener(acceptChanges);
        cancel = menu.findItem(R.id.cancel);
        cancel.setOnMenuItemClickListener(cancelItem);
        addCustomer.setVisible(true).setEnabled(true);
        cancel.setVisible(true).setEnabled(true);

        String title = "";
        // The edit title shows the contact's current name. Any other mode leaves the title empty.
        if (mode.equals("ACTION_EDIT_CONTACT_")) title = "Edit " + contact.name;
        else if (mode.equals("ACTION_CREATE_CONTACT_")) title = "Creat Contact";

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Discards the edit by replacing the static contact, then returns to parentCaller. The
     * customer list gets the uuid back. The mobile contacts list gets the unchanged vault with
     * "RESULT_TASK_CANCELED_". For any other caller nothing navigates.
     */
    private MenuItem.OnMenuItemClickListener cancelItem = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            name.setError(null);
            contact = new Contact();
            U.setSoftKeyBoard(getActivity(), false);
            FragmentParent fragmentParent = ((IPipeActivity) getActivity()).getFragmentFromName(parentCaller);
            if (fragmentParent != null) {
                if (parentCaller.equals("FragmentCustomerList")) {
                    fragmentParent.setFragmentArguments(FRAGMENT_TYPE, contactUuid, "FragmentCustomerList");
                    U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentParent, parentCaller);
                    ActionFactory.issueActionContactJacksonDownloadMatrix();
                } else if (parentCaller.equals("FragmentMobileContacts")) {
                    fragmentParent.setFragmentArguments(FRAGMENT_TYPE, contactListVault, contactUuid, "RESULT_TASK_CANCELED_");
                    U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentParent, parentCaller);
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    };
    /**
     * Saving happens only when both D.HAS_INTERNET and D.LOGGED_ON_DROPBOX are true; otherwise an
     * alert is shown. setUiContactValues returns a string containing "SUCCESS_", or an "ERROR_…"
     * message that is only logged.
     */
    private MenuItem.OnMenuItemClickListener acceptChanges = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                String error = setUiContactValues();
                if (error.contains("SUCCESS_")) {

                    switch (mode) {

                        case "ACTION_CREATE_CONTACT_":
                            AddContactToAppContactList();
                            break;
                        case "ACTION_EDIT_CONTACT_":

                            //Start//We are editing contact from the FragmentCustomerList fragment, not from the MobileContactsFragment.
                            if (parentCaller.equals("FragmentCustomerList")) {
                                U.setSoftKeyBoard(getActivity(), false);
                                //So from FragmentCustomerList will edit contacts directly on Dropbox
                                //since we have a folder and a vCard.

                                //We must answering possible update needs of picture
                                if (imageChanged) {
                                    // A null return (no photo folder, nothing picked, or a failed
                                    // copy) leaves contact.image unchanged.
                                    File file = copyImageToPhotoFolder();
                                    if (file != null) {
                                        // The stored Dropbox image date is set 300 ms before the
                                        // file's own timestamp. For example, now = 1,000,000 gives
                                        // a file time of 1,000,000 and a stored date of 999,700.
                                        long lastModified = System.currentTimeMillis();
                                        file.setLastModified(lastModified);
                                        contact.setDropboxImageModificationDate(lastModified - 300);
                                        contact.uploadedOnDropBox = false;
                                        contact.uploadImage = true;
                                        contact.image = file.getAbsolutePath();
                                    }
                                }

                                // Writes to the database first, then finds the contact's index in
                                // a freshly sorted clone. If the uuid is not found,
                                // contactPosition keeps its earlier value.
                                DataBase.getInstance().updateAppContactFromFragments(contact);
                                ArrayList<Contact> contacts = DataBase.getInstance().getClonedApplicationContacts();
                                Collections.sort(contacts);
                                for (int i = 0; i < contacts.size(); i++) {
                                    if (contacts.get(i).uuid.equals(contact.uuid)) {
                                        contactPosition = i;
                                        break;
                                    }
                                }
                                if (contactPosition < 0) contactPosition = 0;

                                View view = getActivity().getCurrentFocus();
                                if (view != null)
                                    //Hide the soft keyboard
                                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

                                // Returns to the customer list with the edited uuid so the list
                                // can show it. Only afterwards is the Dropbox update issued,
                                // carrying the old name from contactBackup and the new name.
                                FragmentParent fragmentCustomerList = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentCustomerList");
                                if (fragmentCustomerList != null) {
                                    fragmentCustomerList.setFragmentArguments(FRAGMENT_TYPE, contact.uuid, "FragmentCustomerList");
                                    U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentCustomerList, "FragmentCustomerList");

                                }
                                //Start editing on dropbox only when app internal list is also updated.
                                ActionFactory.issueActionUpdateContact(contactBackup.name, contact.name, contact.uuid, imageChanged, "ACTION_UPDATE_CONTACT");
                                // The flag is cleared only after it was passed to the update
                                // action above. reset() then clears the static state and the three
                                // text fields.
                                imageChanged = false;
                                reset();

                            }
                            //Start//We are editing contact from the MobileContactsFragment for create contact task.
                            else if (parentCaller.equals("FragmentMobileContacts")) {

                                // In this path nothing is written to the database or Dropbox. The
                                // edit lives only in contactListVault, which goes back to the
                                // mobile contacts list.
                                U.setSoftKeyBoard(getActivity(), false);
                                //We must answering possible update needs of picture
                                if (imageChanged) {
                                    File file = copyImageToPhotoFolder();
                                    if (file != null) {
                                        long lastModified = System.currentTimeMillis();
                                        file.setLastModified(lastModified);
                                        contact.setDropboxImageModificationDate(lastModified - 300);
                                        contact.uploadedOnDropBox = false;
                                        contact.uploadImage = true;
                                        contact.image = file.getAbsolutePath();
                                    }
                                }

                                //We are editing contact from the MobileContactsFragment case for create contact task
                                //so we not editing yet on dropbox.
                                boolean visChangeOccurrence = true;
                                // Every entry gets childVisibility GONE. Example: the vault is
                                // [A,B,C] and B is edited. At i=1, B is removed and B' appended,
                                // giving [A,C,B']. Then i goes back to 0, so the loop next visits
                                // C at 1 and B' at 2. The cleared flag stops B' being replaced
                                // again.
                                for (int i = 0; i < contactListVault.size(); i++) {
                                    contactListVault.get(i).childVisibility = View.GONE;
                                    // Only the first match is replaced. The edited copy is
                                    // appended at the end and then moved back into place by the
                                    // sort; i steps back so the entry that shifts into i is visited.
                                    if (contactListVault.get(i).uuid.equals(contact.uuid) && visChangeOccurrence == true) {
                                        Contact edit = new Contact(contact);
                                        contactListVault.remove(i);
                                        contactListVault.add(edit);
                                        visChangeOccurrence = false;
                                        i--;
                                    }
                                }
                                // Sorting uses Contact's natural order, then the edited uuid is
                                // searched to record its new index.
                                Collections.sort(contactListVault);
                                for (int i = 0; i < contactListVault.size(); i++) {
                                    if (contactListVault.get(i).uuid.equals(contact.uuid)) {
                                        contactPosition = i;
                                        break;
                                    }
                                }


                                View view = getActivity().getCurrentFocus();
                                if (view != null)
                                    //Hide the soft keyboard
                                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

                                FragmentParent fragmentMobileContacts = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentMobileContacts");

                                // reset() runs only when the mobile contacts fragment was found.
                                // Otherwise the static state stays as it is.
                                if (contactPosition < 0) contactPosition = 0;
                                if (fragmentMobileContacts != null) {
                                    // Hands back the vault that now holds the edited copy, tagged
                                    // "ACTION_CONTACT_EDITED_".
                                    fragmentMobileContacts.setFragmentArguments(FRAGMENT_TYPE, contactListVault, contact.uuid, "ACTION_CONTACT_EDITED_");
                                    U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentMobileContacts, "FragmentMobileContacts");
                                    reset();
                                }
                            }

                            break;
                        default:
                            // Reached when mode is empty, for example after reset().
                            U.logResult(currentThread(), "Mode doesn't exists");
                            break;

                    }

                } else U.logError(currentThread(), error);


            } else U.showAlertMessage("No Internet", "Can't save to dropbox");
            return false;
        }
    };

    //For the id picture flow we need some properties here to manage the image location
    private File contactImageFile = null;

    /**
     * Binds the views, fills them from the static contact and creates three new child fragments on
     * every call. The children receive the same contact instance that setUiContactValues later
     * cleans.
     */
    private void initializeScreen(View view) {

        picture = (ImageView) view.findViewById(R.id.picture);
        name = (EditText) view.findViewById(R.id.input_name);
        address = (EditText) view.findViewById(R.id.input_address);
        remarks = (EditText) view.findViewById(R.id.input_remark);

        //Multilines properties
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        address.setSingleLine(false);
        address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        name.requestFocus();
        // Opens a gallery-or-camera chooser only when both flags are true. The result comes back
        // through onActivityResult.
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //We must open easyImage dialog and let the user choose their preference,
                //decide between picking a pic frpom gallery or taking a picture.
                if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                    EasyImage.openChooserWithGallery(getActivity(), "Choose profile picture", C.CHOOSE_PHOTO_CODE);
                }else U.showAlertMessage("No Internet","Can't save to dropbox");
            }
        });

        String title = "";
        if (mode.equals("ACTION_EDIT_CONTACT_")) title = "Edit " + contact.name;
        else if (mode.equals("ACTION_CREATE_CONTACT_")) title = "Creat Contact";


        name.setText(contact.name);

        address.setText(contact.address.trim());

        remarks.setText(contact.remarks);
        // A signature built from the current time gives every load a new cache key, so a replaced
        // file at the same path is read again. The image is shown cropped to a circle, with a
        // placeholder until it loads.
        Glide.with(this)
                .load(contact.image)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.drawable.person)
                .bitmapTransform(new CropCircleTransformation(getActivity()))
                .dontAnimate()
                .into(picture);

        String image = contact.image.trim();

        FragPhNum phNumbers = new FragPhNum();
        FragEmails emails = new FragEmails();
        FragmentUrls urls = new FragmentUrls();

        phNumbers.setSubFragmentContactInformation(contact);
        emails.setSubFragmentContactInformation(contact);
        urls.setSubFragmentContactInformation(contact);

        // replace() drops any child fragment already in each container, so repeated
        // initializeScreen calls don't stack duplicates.
        getFragmentManager().beginTransaction().replace(R.id.phoneNumbersFragmentContainer, phNumbers).commit();
        getFragmentManager().beginTransaction().replace(R.id.emailsFragmentContainer, emails).commit();
        getFragmentManager().beginTransaction().replace(R.id.urlsFragmentContainer, urls).commit();

        // Enables onPrepareOptionsMenu for this fragment and records this screen as current.
        // update() compares against that value.
        setHasOptionsMenu(true);
        C.CURRENT_FRAGMENT = FRAGMENT_TYPE;

        // When opened from the customer list, a contact with sharedMembers > 0 gets a locked,
        // greyed name field. Otherwise the field is re-enabled, because the same EditText is
        // reused for different contacts.
        if(parentCaller.equals("FragmentCustomerList")) {

            if (contact.sharedMembers > 0) {
                name.setEnabled(false);
                name.setTextColor(getResources().getColor(R.color.grey));
                if(getActivity()!=null)
                    ((IPipeActivity) getActivity()).informUser("SHOW_SNACKBAR", "Observe: Can't change name of a shared folder");
            } else {
                name.setEnabled(true);
                name.setTextColor(getResources().getColor(R.color.greytext));
            }
        }

    }


    /**
     * Rejects the new contact if any app contact has exactly the same name, checked
     * case-sensitively, so "Anna" blocks "Anna" but not "anna". The loop variable shadows the
     * static contact. On a duplicate only a toast appears and all state is kept.
     */
    private void AddContactToAppContactList() {
        ArrayList<Contact> list = DataBase.getInstance().getClonedApplicationContacts();
        boolean isAlreadyAdded = false;
        for (Contact contact : list) {
            //Here we dont have any id from the list so we must use name comparison instead.
            if (name.getText().toString().equals(contact.name)) {
                isAlreadyAdded = true;
                break;
            }
        }
        if (isAlreadyAdded) {
            Toast.makeText(getActivity(), "Name already exists in App ContactDb " + "list", Toast.LENGTH_SHORT).show();
        } else {
            U.setSoftKeyBoard(getActivity(), false);
            //We must answering possible update needs of picture
            if (imageChanged) {
                File file = copyImageToPhotoFolder();
                if (file != null) {
                    long lastModified = System.currentTimeMillis();
                    file.setLastModified(lastModified);
                    contact.setDropboxImageModificationDate(lastModified - 300);
                    contact.uploadedOnDropBox = false;
                    contact.uploadImage = true;
                    contact.image = file.getAbsolutePath();
                }
            }
            // Adds the contact to the database first, returns to the customer list with
            // "ACTION_CONTACT_CREATED_", and then issues the Dropbox create action.
            DataBase.getInstance().addContactToAppCollection(contact);
            View view = getActivity().getCurrentFocus();
            if (view != null)
                //Hide the soft keyboard
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

            FragmentParent fragmentParent = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentCustomerList");
            if (fragmentParent != null) {
                fragmentParent.setFragmentArguments(FRAGMENT_TYPE, contact.uuid, "ACTION_CONTACT_CREATED_");
                U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentParent, "FragmentCustomerList");

            }
            //Start creat contact only when app internal list is also updated.
            ArrayList<Contact> newContacts = new ArrayList<>();
            // The action gets its own Contact copy, taken before reset() replaces the static
            // contact.
            newContacts.add(new Contact(contact));
            ActionFactory.issueActionCreatContactMatrix(getActivity(), newContacts);

            reset();
            imageChanged = false;
        }
    }

    /**
     * Copies the three text fields into the contact only when the name is non-empty. On an empty
     * name it flags the field and returns an "ERROR_" string, but the blank-entry cleanup below
     * still runs.
     */
    private String setUiContactValues() {
        String error = "SUCCESS_";

        if (!name.getText().toString().isEmpty()) {
            name.setError(null);
            contact.name = name.getText().toString();
            contact.address = address.getText().toString().trim();
            contact.remarks = remarks.getText().toString();
        } else {
            error = "ERROR_Contact name is empty";
            name.requestFocus();
            name.setError("Give name");
            U.logResult(currentThread(), "ERROR_Contact name is empty");
        }
        //phones

        for (int i = 0; i < contact.phoneNumColl.size(); i++) {
            if (contact.phoneNumColl.get(i).toString().trim().isEmpty() && contact.phoneNumColl.size() > 1) {
                contact.phoneNumColl.remove(i);
                contact.numberTypesColl.remove(i);
                i = -1;
            }
        }
        // The same cleanup for emails, which have no parallel type list.
        for (int i = 0; i < contact.emailsColl.size(); i++) {
            if (contact.emailsColl.get(i).toString().trim().isEmpty() && contact.emailsColl.size() > 1) {
                contact.emailsColl.remove(i);
                i = -1;
            }
        }
        //Urls
        for (int i = 0; i < contact.websitesColl.size(); i++) {
            if (contact.websitesColl.get(i).toString().trim().isEmpty() && contact.websitesColl.size() > 1) {
                contact.websitesColl.remove(i);
                i = -1;
            }
        }
        return error;
    }


    /**
     * Supplies the current thread to the logging calls.
     */
    private Thread currentThread() {
        return Thread.currentThread();
    }

    /**
     * Clears every static field and the instance mode so the next use starts blank. It writes to
     * name, address and remarks, so initializeScreen must have bound them first.
     */
    private void reset() {
        contact = new Contact();
        contactBackup = new Contact();
        contactListVault = new ArrayList<>();
        contactPosition = 0;
        mode = "";
        parentCaller = "";
        name.setText("");
        address.setText("");
        remarks.setText("");
        imageChanged = false;
        contactImageFile = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Deletes any existing file with this name in the photo folder and creates an empty one. It
     * returns null if the folder is missing. After a caught exception the File object can still be
     * returned, so the caller also checks exists().
     */
    private File setUpImageFile(String imageFileName) {
        File storageDir = new File(DataBase.getInstance().APP_ROOT_PHOTO_FOLDER_PATH);
        if (storageDir.exists()) {
            File image = null;
            try {
                image = new File(storageDir, imageFileName);
                if (image.exists()) image.delete();
                image.createNewFile();
            } catch (Exception e) {
                V.logError(currentThread(), e.getMessage());
            }
            return image;
        } else {
            V.logError(currentThread(), "APP_ROOT_PHOTO_FOLDER_PATH directory error");
        }
        return null;
    }

    /**
     * The destination is the contact's uuid plus ".jpg", so each contact has one picture file that
     * is overwritten on change. It needs contactImageFile from onImagePicked. If a copy fails, the
     * partial file is deleted and the picture state and contact.image are rolled back to their
     * values on entry.
     */
    private File copyImageToPhotoFolder() {

        File contactImageDestinationFile = setUpImageFile(contact.uuid + ".jpg");
        String imagePath = contact.image;

        if (contactImageDestinationFile != null && contactImageDestinationFile.exists() && contactImageFile!=null) {
            try {
                U.copy(contactImageFile, contactImageDestinationFile);
                imageChanged = true;
                return contactImageDestinationFile;
            } catch (Exception e) {
                V.logError(currentThread(), "Copy file error " + e.getMessage());
                if (contactImageDestinationFile.exists()) contactImageDestinationFile.delete();
                contactImageFile = null;
                imageChanged = false;
                contact.image = imagePath;
            }
        }
        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to EasyImage, which calls back one of the three methods below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

                // Clears the picked-image state so that a later save copies nothing.
                Toast.makeText(MyApplication.myApplicationContext, "Please selecte another image", Toast.LENGTH_SHORT).show();
                imageChanged = false;
                contactImageFile = null;
            }


            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                //Handle the image
                if (imageFile != null) {
                    try {
                        // The picked file is only remembered here and copied on save. Until then
                        // contact.image points at the picker's file, and the preview bypasses both
                        // the disk and memory caches.
                        contactImageFile = imageFile;
                        contact.image = imageFile.getAbsolutePath();
                        Glide.with(getActivity())
                                .load(imageFile.getAbsolutePath())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .placeholder(R.drawable.person)
                                .bitmapTransform(new CropCircleTransformation(getActivity()))
                                .dontAnimate()
                                .into(picture);
                        imageChanged = true;
                    } catch (Exception e) {
                        V.logError(currentThread(), "Copy file error " + e.getMessage());
                    }
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Cancel handling, you might wanna remove taken photo if it was canceled
                if (source == EasyImage.ImageSource.CAMERA) {
                    // A photo taken with the camera and then cancelled is deleted. A gallery
                    // cancel removes no file.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getActivity());
                    if (photoFile != null) photoFile.delete();
                }
                contactImageFile = null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are added only on API 21 and above. onPause removes them under the same check,
        // so the two calls stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            whenFragmentAttached();
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Saves the typed text into the static contact so that onStart's rebuild shows it again
        // instead of the older values.
        contact.name = name.getText().toString();
        contact.address = address.getText().toString().trim();
        contact.remarks = remarks.getText().toString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            whenFragmentDetaches();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void whenFragmentAttached() {
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).addObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void whenFragmentDetaches() {
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_INTERNET_CHANGE", this);
        ObserverUtil.getInstance(getActivity()).removeObserver("OBSERVE_ON_DROPBOX_ACCESS_CHANGE", this);

    }

    //OBSERVE
    @Override
    public void update(Observable observable, Object data) {
        // The key is read from the ObserverUtil singleton rather than from the observable
        // argument. An internet-loss notice alerts the user only while this fragment is the
        // current one.
        switch (ObserverUtil.getInstance(getActivity()).getKey()) {
            case "OBSERVE_ON_INTERNET_CHANGE":
                if (!(boolean) data && C.CURRENT_FRAGMENT.equals(FRAGMENT_TYPE))
                    U.showAlertMessage("No Internet", "Can't complete task");
                break;
            case "OBSERVE_ON_DROPBOX_ACCESS_CHANGE":
                //Nothing to do here yet...
                break;
            default:
                break;
        }
    }

    //BACK PRESS method
    @Override
    public void onBackPress() {
        // With both flags true, the user is told to leave through ADD or CANCEL. Otherwise the
        // screen goes back to the customer list with an empty uuid, whatever parentCaller is.
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX)  ((IPipeActivity) getActivity()).informUser("SHOW_SNACKBAR", "Click \"ADD\" or \"CANCEL\" to exit");
        else if (!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX) {
            FragmentParent fragmentParent = ((IPipeActivity) getActivity()).getFragmentFromName("FragmentCustomerList");
            if (fragmentParent != null) {
                fragmentParent.setFragmentArguments(FRAGMENT_TYPE, "", "FragmentCustomerList");
                U.fragmentTransactionWithAnimation(getActivity(), FRAGMENT_TYPE, fragmentParent, "FragmentCustomerList");
            }
        }
    }

    /**
     * Sorts the caller's own list in place and looks up the uuid. An empty or unknown uuid falls
     * back to index 0. Example: a sorted [A,B,C] with C's uuid gives index 2, so contact and
     * contactBackup become copies of C. A list with no entries switches to create mode with a
     * blank contact.
     */
    @Override
    public void setFragmentArguments(String parentCaller, ArrayList<Contact> list, String contactUuid, String mode) {
        this.contactUuid = contactUuid;
        Collections.sort(list);
        int finalPosition = -1;
        if (!contactUuid.trim().isEmpty()) finalPosition = getItemPositionFromUuid(list, contactUuid);
        if (finalPosition < 0) finalPosition = 0;
        if (list != null && list.size() > 0 && finalPosition >= 0) {

            if (list.get(finalPosition) != null) {
                contactListVault = new ArrayList<>();
                for (Contact cnct : list) contactListVault.add(new Contact(cnct));
                contact = new Contact(contactListVault.get(finalPosition));
                contactBackup = new Contact(contact);
                contactPosition = finalPosition;
                this.mode = mode;
                FragmentCreateContact.parentCaller = parentCaller;
            } else {
                U.logError(currentThread(), "The ContactDb delivered over itemsList doesn't contain correct info");
            }
        } else {
            contactListVault = null;
            contact = new Contact();
            contactBackup = new Contact();
            contactPosition = 0;
            this.mode = "ACTION_CREATE_CONTACT_";
            FragmentCreateContact.parentCaller = parentCaller;
        }
        // Refreshes the screen only if the layout already exists. Otherwise onStart does it later.
        if (view != null) initializeScreen(view);
    }

    /**
     * Also sorts the given list in place, then scans it linearly. It returns -1 and logs when no
     * entry has the uuid.
     */
    public int getItemPositionFromUuid(ArrayList<Contact> theList, String uuid) {
        int position = -1;
        Collections.sort(theList);
        for (int i = 0; i < theList.size(); i++) {
            if (theList.get(i).uuid.equals(uuid)) {
                position = i;
                break;
            }
        }
        if (position == -1) V.logError(currentThread(), "Can't find contact from uuid");
        return position;
    }

    /**
     * Returns the hosting activity cast to the pipe interface.
     */
    @Override
    public FragmentParent.IPipeActivity getFragmentsActivity() {
        return (FragmentParent.IPipeActivity) getActivity();
    }
}
