/*
 * Shows a list of Contact objects as RecyclerView rows, each with a checkbox, an avatar, an
 * optional letter section header and a collapsible detail panel with phone, email, website and
 * address controls. Two lists are kept: itemsList, which is displayed, and itemsListBackup, which
 * holds copies of every contact and is the source for name filtering; checkbox changes are copied
 * into the backup by uuid. Most icon taps go through animateView, whose end listener picks the
 * action (expand, dial, email, browse, navigate, edit) by the tapped view's id. ListFilter
 * replaces itemsList with filtered copies, hands the list to the fragment, recomputes headers and
 * refreshes the view. Expansion state lives in each Contact's childVisibility, and expanding a row
 * collapses every other row.
 */
package com.example.sense.ContactManagment.FragMobileContacts;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AdaptorMobileContacts extends RecyclerView.Adapter<AdaptorMobileContacts.ViewHolder> implements Filterable{

    /**
     * Displayed contacts. The constructor keeps the caller's list reference and sorts it in place.
     * ListFilter.publishResults later swaps in a new list. Header text, selection and expansion
     * are all read from and written to these Contact objects.
     */
    private ArrayList<Contact> itemsList;

    /**
     * Copies made with the Contact copy constructor, so edits to displayed contacts do not reach
     * this list. Only isSelected is copied back, through setBackupCollectionCheckbox. Filtering
     * always starts from this list, so rows hidden by one search come back in the next.
     */
    private ArrayList<Contact> itemsListBackup = new ArrayList<>();

    /**
     * Letter of the most recent header given out during setSectionHeaders. It is reset at the
     * start of each pass, so the result depends only on the current list order.
     */
    private String sectionHeader = "";

    private final FragmentParent hostingFragment;

    private final FragmentParent.IPipeActivity hostingActivity;

    private final FragmentMobileContacts fragmentMobileContacts;

    private Activity activity;

    /**
     * Refilled from DataBase.getClonedApplicationContacts each time a checkbox is ticked, and used
     * only to reject names that already exist there.
     */
    private ArrayList<Contact> localDbCollection = null;

    /**
     * The copies are taken before Collections.sort, so the backup keeps the incoming order until
     * setBackupCollectionCheckbox sorts it. Headers are computed last because they depend on the
     * sorted order.
     */
    public AdaptorMobileContacts(FragmentMobileContacts f, ArrayList<Contact> itemList, Activity a){

        itemsList = itemList;

        for(Contact c : itemsList){
            itemsListBackup.add(new Contact(c));
        }

        Collections.sort(itemsList);

        fragmentMobileContacts = f;

        hostingFragment = fragmentMobileContacts;

        hostingActivity = hostingFragment.getFragmentsActivity();

        activity = a;

        setSectionHeaders();

    }

    /**
     * Gives the first contact of each run of same-letter names the upper-case letter as its header
     * and clears the header on all other contacts. Sorted names "alice", "Bob", "bea", "Carl" get
     * "A", "B", none, "C". Names that are empty or start with a non-letter get no header and leave
     * sectionHeader unchanged, so in "Anna", "1x", "Amy" the last one gets none. The method must
     * run again after every re-sort or list change.
     */
    public void setSectionHeaders(){

        sectionHeader = "";

        for(int i=0; i<itemsList.size(); i++){

            Contact mc = itemsList.get(i);

            itemsList.get(i).header = "";

            if (mc.name.length() > 0) {

                char c = mc.name.charAt(0);

                if (Character.isLetter(c)) {

                    String header = mc.name.substring(0, 1).trim();

                    // The case-insensitive comparison keeps "Bob" and "bea" under one "B" header.
                    if (!sectionHeader.toLowerCase().equals(header.toLowerCase())) {
                        sectionHeader = header.toUpperCase();
                        itemsList.get(i).header = sectionHeader;
                    }

                }

            }

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
            try {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_customerlist_item, parent, false);
            }catch (Exception e){
                V.logError(thread(),e.getMessage());
            }
        return new ViewHolder(view);
    }

    /**
     * Every visual state of the row is rebuilt from the Contact at pos (selection, expansion,
     * header, favourite flag). Because holders are recycled, every listener is attached again on
     * each bind, and each one captures this pos.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        // Position tags let listeners read the row index from the view itself. parentLayout and
        // sendSms read them back.
        holder.view.setTag(pos);

        holder.contact = itemsList.get(pos);

        holder.cBox.setVisibility(View.VISIBLE);

        holder.cBox.setChecked(itemsList.get(pos).isSelected);

        holder.childLayout.setVisibility(itemsList.get(pos).childVisibility);

        holder.parentLayout.setTag(pos);
        holder.sendSms.setTag(pos);
        holder.downArrow.setTag(pos);

        holder.name.setText(itemsList.get(pos).name);

        if (!itemsList.get(pos).remarks.trim().isEmpty()) {
            holder.remarks.setText(itemsList.get(pos).remarks.trim());
        } else {
            holder.remarks.setText("");
        }

        if(!itemsList.get(pos).address.isEmpty()) {
            holder.customerAddress.setText(itemsList.get(pos).address);
            holder.customerAddress.setTextColor(activity.getResources().getColor(R.color.greytext));
            holder.navigateAddress.setEnabled(true);
        }else{
            holder.customerAddress.setText("Address");
            holder.customerAddress.setTextColor(activity.getResources().getColor(R.color.greymedium));
            holder.navigateAddress.setEnabled(false);
        }

        String uri = itemsList.get(pos).image.trim();

        // A fresh time-based signature on every bind gives Glide a new cache key each time, so the
        // image is loaded again instead of being reused from cache. The person drawable shows
        // while loading, and the result is cropped to a circle.
        Glide.with(hostingFragment.getActivity())
                .load(uri)
                .signature(new StringSignature(""+System.currentTimeMillis()))
                .placeholder(R.drawable.person)
                .bitmapTransform(new CropCircleTransformation(hostingFragment.getActivity()))
                .dontAnimate()
                .into(holder.image);

        // This only turns the menu item on. Turning it off is done by setMenuItemVisibility, which
        // looks at every displayed contact.
        if(holder.cBox.isChecked()){
            hostingFragment.setFragmentMenuItemVisibility(true);
        }


        if(itemsList.get(pos).uploadedOnDropBox){
            holder.dropBox.setEnabled(true);
        }else{
            holder.dropBox.setEnabled(false);
        }


        // The arrow icon matches the stored expansion state. This overrides any icon animateView
        // set during the tap animation.
        if(itemsList.get(pos).childVisibility == View.VISIBLE) {
            holder.downArrow.setImageResource(R.drawable.dialog_open);
        }else {
            holder.downArrow.setImageResource(R.drawable.dialog_closed);
        }


        //get multiple phone numbers
        if(itemsList.get(pos).childVisibility == View.VISIBLE) {

            // The holder's spinner adapters are reused across rows, so they are emptied before
            // this contact's values are added. The detail lists are filled only while the row is
            // expanded.
            holder.adapterPhoneData.clear();


            if(itemsList != null && itemsList.get(pos).phoneNumColl != null) {

                // get rid of empty string
                for (int x = 0; x < itemsList.get(pos).phoneNumColl.size(); x++) {
                    // Blank entries are removed from the contact's own collection, so the change
                    // lasts beyond this bind.
                    // The type goes with its number, and x = -1 restarts the scan at index 0.
                    if (itemsList.get(pos).phoneNumColl.get(x).trim().equals("")) {
                        // Removing from both lists at the same index keeps phoneNumColl and
                        // numberTypesColl aligned. The spinner listener depends on that alignment
                        // to look up types by position.
                        itemsList.get(pos).phoneNumColl.remove(x);
                        itemsList.get(pos).numberTypesColl.remove(x);
                        x = -1;
                    }
                }

                //numbers present, enable the sms and dial icons
                if (!itemsList.get(pos).phoneNumColl.isEmpty()) {

                    holder.sendSms.setEnabled(true);
                    holder.dialMobile.setEnabled(true);
                    // When numbers exist, the spinner and type label replace the placeholder text.
                    // A null collection and an empty one end in the same disabled state.
                    holder.spinnerPhoneNumbers.setVisibility(View.VISIBLE);
                    holder.numbersTypes.setVisibility(View.VISIBLE);
                    holder.phoneNumberEmptyText.setVisibility(View.GONE);

                    for (String number : itemsList.get(pos).phoneNumColl) {
                        holder.adapterPhoneData.add(number);

                        // Every pass sets the label from numberTypesColl.get(0). The spinner's
                        // selection listener then replaces it with the type of the number actually
                        // chosen.
                        int index = itemsList.get(pos).numberTypesColl.get(0);
                        holder.numbersTypes.setText(C.NUMBER_TYPES[index].toString());
                    }


                } else {
                    holder.sendSms.setEnabled(false);
                    holder.dialMobile.setEnabled(false);
                    holder.spinnerPhoneNumbers.setVisibility(View.INVISIBLE);
                    holder.numbersTypes.setVisibility(View.INVISIBLE);
                    holder.phoneNumberEmptyText.setVisibility(View.VISIBLE);
                    holder.phoneNumberEmptyText.setText("Mobile number");
                }

            }else{
                holder.sendSms.setEnabled(false);
                holder.dialMobile.setEnabled(false);
                holder.spinnerPhoneNumbers.setVisibility(View.INVISIBLE);
                holder.numbersTypes.setVisibility(View.INVISIBLE);
                holder.phoneNumberEmptyText.setVisibility(View.VISIBLE);
                holder.phoneNumberEmptyText.setText("Mobile number");
            }


            //get email addresses
            holder.adapterEmailData.clear();


            if(itemsList != null && itemsList.get(pos).emailsColl != null) {

                // get rid of empty string
                for (int x = 0; x < itemsList.get(pos).emailsColl.size(); x++) {
                    if (itemsList.get(pos).emailsColl.get(x).trim().equals("")) {
                        itemsList.get(pos).emailsColl.remove(x);
                        // Blank emails are removed from the contact's own list, and the scan
                        // restarts at index 0 after each removal, as with phone numbers.
                        x = -1;
                    }
                }

                if (!itemsList.get(pos).emailsColl.isEmpty()) {

                    holder.sendEmail.setEnabled(true);
                    holder.spinnerEmails.setVisibility(View.VISIBLE);
                    holder.emailEmptyText.setVisibility(View.GONE);

                    for (String email : itemsList.get(pos).emailsColl) {
                        if(!email.trim().equals(""))
                        holder.adapterEmailData.add(email);
                    }


                }else{
                    holder.sendEmail.setEnabled(false);
                    holder.spinnerEmails.setVisibility(View.INVISIBLE);
                    holder.emailEmptyText.setVisibility(View.VISIBLE);
                    holder.emailEmptyText.setText("Email");
                }
            }else{
                holder.sendEmail.setEnabled(false);
                holder.spinnerEmails.setVisibility(View.INVISIBLE);
                holder.emailEmptyText.setVisibility(View.VISIBLE);
                holder.emailEmptyText.setText("Email");
            }





            //get websites urls / addresses
            holder.adapterUrlsData.clear();


            if(itemsList != null && itemsList.get(pos).websitesColl != null) {

                // get rid of empty string
                for (int x = 0; x < itemsList.get(pos).websitesColl.size(); x++) {
                    if (itemsList.get(pos).websitesColl.get(x).trim().equals("")) {
                        // Blank website entries are removed from the contact the same way before
                        // the spinner is filled.
                        itemsList.get(pos).websitesColl.remove(x);
                        x = -1;
                    }
                }

                if (!itemsList.get(pos).websitesColl.isEmpty()) {

                    holder.browseUrl.setEnabled(true);
                    holder.spinnerUrls.setVisibility(View.VISIBLE);
                    holder.urlEmptyText.setVisibility(View.GONE);

                    for (String url : itemsList.get(pos).websitesColl) {
                        if(!url.trim().equals(""))
                        holder.adapterUrlsData.add(url);
                    }


                }else{
                    holder.browseUrl.setEnabled(false);
                    holder.spinnerUrls.setVisibility(View.INVISIBLE);
                    holder.urlEmptyText.setVisibility(View.VISIBLE);
                }
            }else{
                holder.browseUrl.setEnabled(false);
                holder.spinnerUrls.setVisibility(View.INVISIBLE);
                holder.urlEmptyText.setVisibility(View.VISIBLE);
            }


        }



        //section headers
        if(!itemsList.get(pos).header.trim().isEmpty()) {
            // Only contacts given a header by setSectionHeaders show the bar. GONE rather than
            // INVISIBLE means other rows take up no header space.
            holder.headerTextView.setVisibility(View.VISIBLE);
            holder.headerTextView.setText(itemsList.get(pos).header.trim());
        }else{
            holder.headerTextView.setText("");
            holder.headerTextView.setVisibility(View.GONE);
        }

        if(itemsList.get(pos).contactFaved){
            holder.favedStar.setImageResource(R.drawable.fav_star_accent_24);
        }else{
            holder.favedStar.setImageResource(R.drawable.fav_star_grey_filled_24);
        }

        // The star is hidden on every bind, but its icon and listener are still set from
        // contactFaved.
        holder.favedStar.setVisibility(View.GONE);
        holder.favedStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(itemsList != null){

                    // The flag is flipped before animateView runs, so the scale animation's start
                    // listener shows the new icon. The change is then saved with
                    // DataBase.getInstance().updateAppContactFromFragments.
                    if(itemsList.get(pos).contactFaved){
                        itemsList.get(pos).contactFaved = false;
                        animateView(v,false,500,500,500,180f,pos,"");
                    }else{
                        itemsList.get(pos).contactFaved = true;
                        animateView(v,true,500,500,500,-180f,pos,"");
                    }

                    DataBase.getInstance().updateAppContactFromFragments(itemsList.get(pos));

                }


            }
        });


        holder.cBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A tick is accepted only when the name is non-empty, the local collection is not
                // null, no contact in it has exactly the same name, and no other selected row in
                // itemsList has that name. For example, with two rows named "Sam", ticking the
                // second while the first is selected is rejected with a toast. Each rejection
                // unticks the box and records false in both lists.
                if(holder.cBox.isChecked()){

                    String uuidSelected = itemsList.get(pos).uuid;
                    String nameSelected = itemsList.get(pos).name;

                    // check if exists in local database

                    localDbCollection = DataBase.getInstance().getClonedApplicationContacts();

                    // This path rejects the tick without telling the user, unlike the two
                    // duplicate-name checks below.
                    if(localDbCollection == null || nameSelected.isEmpty()) {

                        holder.cBox.setChecked(false);
                        itemsList.get(pos).isSelected = false;
                        setBackupCollectionCheckbox(uuidSelected, false);
                        return;

                    }

                    boolean found = false;

                    for (int i = 0; i < localDbCollection.size(); i++) {

                        // The name match uses String.equals, so it is case-sensitive: "sam" does
                        // not clash with "Sam".
                        if (nameSelected.equals(localDbCollection.get(i).name)) {

                            // not allowed to add existing
                            holder.cBox.setChecked(false);
                            itemsList.get(pos).isSelected = false;
                            setBackupCollectionCheckbox(uuidSelected, false);

                            hostingActivity.informUser("SHOW_TOAST_SHORT", "Contact already exists in the contact list" +
                                    "\nChange the name");
                            found = true;

                            break;

                        }

                    }

                    if (found) return;


                    //check if currently on mobile contacts with the same name selcted

                    for (int i = 0; i < itemsList.size(); i++) {

                        String name = itemsList.get(i).name;

                        // The row being ticked is skipped so it cannot match its own name.
                        if(i == pos) continue;

                        if (nameSelected.equals(name)) {

                            if(itemsList.get(i).isSelected){

                                // not allowed to add existing
                                holder.cBox.setChecked(false);
                                itemsList.get(pos).isSelected = false;
                                setBackupCollectionCheckbox(uuidSelected, false);

                                hostingActivity.informUser("SHOW_TOAST_SHORT", "Contact with a similar name is already selected" +
                                        "\nChange the name");
                                found = true;

                                break;

                            }

                        }

                    }

                    if (found) return;


                    // The selection is stored on the displayed contact and on its backup copy, so
                    // it survives the next filter pass.
                    itemsList.get(pos).isSelected = true;

                    setBackupCollectionCheckbox(uuidSelected, true);

                }else{
                    itemsList.get(pos).isSelected = false;
                    String uuidNotSelected = itemsList.get(pos).uuid;
                    setBackupCollectionCheckbox(uuidNotSelected, false);
                }


            }
        });


        holder.spinnerPhoneNumbers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (holder.spinnerPhoneNumbers != null && !itemsList.get(pos).phoneNumColl.isEmpty()) {
                    // The position in the spinner is also the index into numberTypesColl. This
                    // relies on the paired removal of blank entries during binding.
                    int index = itemsList.get(pos).numberTypesColl.get(position);
                    holder.numbersTypes.setText(C.NUMBER_TYPES[index].toString());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This pos comes from the view tag and shadows the captured one. Both are set from
                // the same bind.
                int pos = (int) v.getTag();

                getXLocation(v);

                // Rotation is 360 with zero durations, so the animation ends almost at once. Its
                // end listener matches the downArrow id and calls onItemExpandClick.
                animateView(holder.downArrow, true,0,0,0,360f,pos,"");

                // Schedules setClickable(true) on the row after 300 ms.
                clickDelay(v, 300);

            }
        });


        holder.headerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getXLocation(v);
                // Tapping a header scrolls the list so this row comes into view.
                hostingFragment.getRecyclerView().smoothScrollToPosition(pos);

            }
        });


        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are disabled here and turned back on by clickDelay after
                // C.BUTTON_CLICK_DELAY. Repeated taps during the animation therefore cannot start
                // several edit transactions.
                v.setClickable(false);

                animateView(v, true,0,150,150,0f,pos,"");

                clickDelay(v, C.BUTTON_CLICK_DELAY);

            }
        });



        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                animateView(v,true,0,600,600,0f,pos,"");

            }
        });



        holder.shareDropBoxFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                animateView(v, true,0,600,600,0f,pos,"");

            }
        });



        holder.dropBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                animateView(v, true,0,600,600,0f,pos,"");

            }
        });



        holder.dialMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner's current number is passed as content. The animation's end listener
                // then hands it to onDialMobileIconClick.
                String number = holder.spinnerPhoneNumbers.getSelectedItem().toString();

                animateView(v,true,0,600,600,0f,pos,number);


            }
        });



        holder.navigateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address is read from the text view. When the contact has no address, that
                // text is the placeholder and this button was disabled during binding.
                String address = holder.customerAddress.getText().toString().trim();

                animateView(v, true,0,600,600,0f,pos,address);

            }
        });


        holder.sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other icons, SMS runs at once with no animation. A name such as "Jane
                // Doe" gives the draft body "Hi Jane ".
                int tagPos = (int) v.getTag();

                if (holder.spinnerPhoneNumbers != null && !itemsList.get(pos).phoneNumColl.isEmpty()) {

                    String mobile = holder.spinnerPhoneNumbers.getSelectedItem().toString().trim();

                    String name = itemsList.get(tagPos).name.trim();

                    String nameSplit ;

                    try {

                        nameSplit = name.split(" ")[0];

                        Uri uri = Uri.fromParts("sms", mobile, null);

                        Intent i = new Intent(Intent.ACTION_VIEW, uri);

                        i.putExtra("sms_body", "Hi " + nameSplit + " ");   // pass string to compose screen

                        hostingFragment.getActivity().startActivity(i);

                    }catch (NullPointerException np){
                        U.logError(thread(), "Splitting name failed : "+np.getMessage());
                    }catch (ActivityNotFoundException ae){
                        hostingActivity.informUser("SHOW_MSG", "Couldn't start sms app");
                        U.logError(thread(), "Couldn't start sms app : "+ae.getMessage());
                    }

                }

            }
        });




        holder.sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen email is passed through animateView to onEmailCustomerIconClick.
                String email = holder.spinnerEmails.getSelectedItem().toString().trim();

                        animateView(v,true,0,600,600,0f,pos,email);


            }
        });



        holder.browseUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen site is passed through animateView to onWebCustomerIconClick, which
                // adds a scheme if needed.
                String site = holder.spinnerUrls.getSelectedItem().toString().trim();

                animateView(v, true,0,600,600,0f,pos,site);

            }
        });


    }


    //keeps the selection in the unfiltered backup list in sync
    private void setBackupCollectionCheckbox(String uuidSelected, boolean isSelected){

        // Contacts without a uuid cannot be matched, so their backup selection stays unchanged.
        // Only the first backup entry with an equal uuid is updated.
        if(uuidSelected == null || uuidSelected.isEmpty()) return;

        Collections.sort(itemsListBackup);


        for(int i=0; i<itemsListBackup.size(); i++){

            if(itemsListBackup.get(i).uuid.equals(uuidSelected)){
                itemsListBackup.get(i).isSelected = isSelected;
                break;
            }

        }

    }


    /**
     * Returns true when any displayed contact is selected, and shows or hides the fragment's menu
     * item to match. Selected contacts hidden by the current filter are not counted.
     */
    public boolean setMenuItemVisibility(){

        boolean visibleValue = false;

        for(Contact c : itemsList){
            if(c.isSelected){
                visibleValue = true;
                break;
            }
        }
        if(visibleValue) {
            hostingFragment.setFragmentMenuItemVisibility(true);
        }else{
            hostingFragment.setFragmentMenuItemVisibility(false);
        }

        return visibleValue;

    }


    /**
     * Expanding a collapsed row first collapses every other row, so at most one detail panel is
     * open. Tapping an open row collapses it. A full notifyDataSetChanged then rebinds all rows so
     * their arrows and panels match childVisibility.
     */
    private void onItemExpandClick(int pos){

        U.setSoftKeyBoard(activity, false);

        hostingFragment.getRecyclerView().smoothScrollToPosition(pos);

        // Any expand or collapse tap also clears this row's selection, without changing the backup
        // copy.
        itemsList.get(pos).isSelected = false;


        if (itemsList != null && itemsList.size() > pos) {

            if (itemsList.get(pos).childVisibility == View.GONE) {

                for(int x=0; x<itemsList.size(); x++){
                    if(itemsList.get(x).childVisibility == View.VISIBLE){
                        itemsList.get(x).childVisibility = View.GONE;
                    }
                }

                itemsList.get(pos).childVisibility = View.VISIBLE;

            } else if (itemsList.get(pos).childVisibility == View.VISIBLE) {
                itemsList.get(pos).childVisibility = View.GONE;
            }

        }



        notifyDataSetChanged();

    }


    /**
     * Builds a geo query for a specific maps app package. For example, "12 Main St\nTown" becomes
     * "12 Main St,Town", is split on spaces, and is joined with '+' into
     * "geo:0,0?q=12+Main+St,Town+". If no activity resolves the intent, the user is told the app
     * is missing instead of the start failing.
     */
    private void onNavigateIconClick(String address){

        if(address.trim().isEmpty()) return;


        try {

            String vars[];

            String b = address.replaceAll("\n", ",");

            b = b.replaceAll("\r", "");

            b = b.replaceAll("\t", "");


            vars = b.split(" ");

            b = "";

            for (String s : vars) {
                b += s + "+";
            }

            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + b);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");

            // hostingActivity is cast to Activity here, so the object behind the pipe interface
            // must be an Activity.
            if (mapIntent.resolveActivity(((Activity) hostingActivity).getPackageManager()) != null) {
                ((Activity) hostingActivity).startActivity(mapIntent);
            } else {

                hostingActivity.informUser("SHOW_MSG", "Googles Maps App not installed");
                U.logError(thread(), "Googles Maps App not installed");
            }

        } catch (NullPointerException np) {
            U.logError(thread(), "Splitting name failed : " + np.getMessage());
        } catch (ActivityNotFoundException ae) {

            hostingActivity.informUser("SHOW_MSG", "Couldn't start navigation app");
            U.logError(thread(), "Couldn't start navigation app : " + ae.getMessage());
        }

    }


    /**
     * Records the on-screen x coordinate of the tapped view's top-left corner with the fragment
     * through setOnTouchX.
     */
    private void getXLocation(View v){

        final int[] location = new int[2];

        v.getLocationOnScreen(location);

        int touchX = location[0];

        int touchY = location[1];

        hostingFragment.setOnTouchX(touchX);
    }

    /**
     * Unlike the constructor, this does not sort the new list. Headers are computed on the order
     * given, so callers should pass an already sorted list.
     */
    public void updateItemList(ArrayList<Contact> newItems){
        itemsList = newItems;

        itemsListBackup.clear();
        for (Contact c : itemsList) {
            itemsListBackup.add(new Contact(c));
        }

        setSectionHeaders();
        notifyDataSetChanged();
    }

    /**
     * Non-static because the spinner adapters need hostingFragment.getActivity(). Each holder
     * creates its three ArrayAdapters once, and onBindViewHolder clears and refills them on each
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public Contact contact = new Contact();
        public final TextView name;
        public final TextView remarks;
        public final TextView customerAddress;
        public final TextView headerTextView;
        public final LinearLayout parentLayout;
        public final LinearLayout childLayout;
        public final CheckBox cBox;
        public final ImageView dropBox;
        public final ImageView shareDropBoxFolder;
        public final ImageView image;
        public final ImageView downArrow;
        public final ImageView edit;
        public final ImageView delete;
        public final ImageView favedStar;
        public final Spinner spinnerPhoneNumbers;
        public final Spinner spinnerEmails;
        public final Spinner spinnerUrls;
        public final ImageView dialMobile;
        public final ImageView sendSms;
        public final ImageView sendEmail;
        public final ImageView browseUrl;
        public final ImageView navigateAddress;
        public final TextView numbersTypes;
        public final TextView urlEmptyText;
        public final TextView emailEmptyText;
        public final TextView phoneNumberEmptyText;
        public final ArrayAdapter<String> adapterPhoneData;
        public final ArrayAdapter<String> adapterEmailData;
        public final ArrayAdapter<String> adapterUrlsData;

        public ViewHolder(View view) {
            super(view);
            this.view = view;


            headerTextView = (TextView) view.findViewById(R.id.headerTextView);
            edit = (ImageView) this.view.findViewById(R.id.editCustomerContact);
            delete = (ImageView) this.view.findViewById(R.id.deleteCustomerContact);
            dropBox = (ImageView) this.view.findViewById(R.id.dropBoxFolders);
            shareDropBoxFolder =(ImageView) this.view.findViewById(R.id.shareDropBoxFolder);
            parentLayout = (LinearLayout) this.view.findViewById(R.id.parentLayout);
            cBox = (CheckBox) this.view.findViewById(R.id.selectCustomer);
            name = (TextView) this.view.findViewById(R.id.customertName);
            image = (ImageView) this.view.findViewById(R.id.avatar);
            downArrow = (ImageView) this.view.findViewById(R.id.downArrow);
            favedStar = (ImageView) this.view.findViewById(R.id.fav_customer);
            remarks = (TextView) this.view.findViewById(R.id.remarkText);

            // These three icons are hidden when the holder is created. onBindViewHolder never
            // changes their visibility, so they stay hidden.
            delete.setVisibility(View.GONE);
            dropBox.setVisibility(View.GONE);
            shareDropBoxFolder.setVisibility(View.GONE);

            childLayout = (LinearLayout) this.view.findViewById(R.id.customerChildLayout);


            numbersTypes = (TextView) this.view.findViewById(R.id.cust_numberTypes);

            phoneNumberEmptyText = (TextView) this.view.findViewById(R.id.phoneNumberEmptyText);

            emailEmptyText = (TextView) this.view.findViewById(R.id.emailEmptyText);

            urlEmptyText = (TextView) this.view.findViewById(R.id.urlEmptyText);

            spinnerEmails = (Spinner) this.view.findViewById(R.id.customerEmails);
            spinnerUrls = (Spinner) this.view.findViewById(R.id.customerUrls);

            customerAddress = (TextView) this.view.findViewById(R.id.customerAddress);
            dialMobile = (ImageView) this.view.findViewById(R.id.dialMobile);
            sendSms = (ImageView) this.view.findViewById(R.id.sendSms);
            navigateAddress = (ImageView) this.view.findViewById(R.id.navigateAddress);
            sendEmail = (ImageView) this.view.findViewById(R.id.sendEmail);
            browseUrl = (ImageView) this.view.findViewById(R.id.browseUrl);




            //----------------adding spinner data------------------------------

            ArrayList<String> data = new ArrayList<>();

            ArrayList<String> emailData = new ArrayList<>();

            ArrayList<String> urlData = new ArrayList<>();

            // Shows the type at index 0 until a bind with numbers sets a real label.
            numbersTypes.setText(C.NUMBER_TYPES[0].toString());

            spinnerPhoneNumbers = (Spinner) view.findViewById(R.id.cutomer_phoneNumbers);
            adapterPhoneData = new ArrayAdapter<>(hostingFragment.getActivity(),
                    R.layout.spinner_adaptor_layout_custom_one,
                    data);

            adapterPhoneData.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_one);

            spinnerPhoneNumbers.setAdapter(adapterPhoneData);


            adapterEmailData = new ArrayAdapter<>(hostingFragment.getActivity(),
                    R.layout.spinner_adaptor_layout_custom_one,
                    emailData);

            adapterEmailData.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_one);

            spinnerEmails.setAdapter(adapterEmailData);


            adapterUrlsData = new ArrayAdapter<>(hostingFragment.getActivity(),
                    R.layout.spinner_adaptor_layout_custom_one,
                    urlData);

            adapterUrlsData.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_one);

            spinnerUrls.setAdapter(adapterUrlsData);

            //----------------------------------------------------------------------------


        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText() + "'";
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    /**
     * ListFilter calls this after publishing results so the RecyclerView redraws every row.
     */
    public synchronized void notifyCollectionChange(){

        notifyDataSetChanged();

    }


    @Override
    public Filter getFilter() {

        // Each call creates a new ListFilter, so each filter has its own filteredList.
        return new ListFilter(this);

    }

    /**
     * Under Android's Filter contract, performFiltering runs on a worker thread and publishResults
     * on the UI thread. So the adapter's lists are only replaced on the UI thread.
     */
    private static class ListFilter extends Filter
    {

        private final AdaptorMobileContacts adapter;

        private final ArrayList<Contact> filteredList;

        private ListFilter(AdaptorMobileContacts adapter) {
            super();
            this.adapter = adapter;
            filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final FilterResults results = new FilterResults();

            // A null or empty query yields copies of every backup contact. Otherwise the match is
            // a case-insensitive substring of the name: "an" matches both "Anna" and "Dan". The
            // query is trimmed but the names are not.
            if (constraint == null || constraint.length() == 0) {

                for (Contact c : adapter.itemsListBackup) {
                    filteredList.add(new Contact(c));
                }

            } else {

                final String s = constraint.toString().toLowerCase().trim();

                for (Contact c : adapter.itemsListBackup) {

                    final String theName = c.name.toLowerCase();

                    if (theName.contains(s)) {

                        // Results are new copies, so the displayed contacts are separate objects
                        // from the backup. That is why selection has to be synced back by uuid.
                        Contact contact = new Contact(c);

                        filteredList.add(contact);
                    }
                }

            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The new list collapses any expanded row, updates the fragment's no-content text, and
            // is sorted before headers are recomputed. The same list reference goes to the
            // fragment through setItemsList.
            adapter.itemsList = new ArrayList<>();


            for (Contact c : (ArrayList<Contact>) results.values) {

                if(c.childVisibility == View.VISIBLE){
                    c.childVisibility = View.GONE;
                }

                adapter.itemsList.add(c);
            }

            if(adapter.itemsList.isEmpty()){
                adapter.fragmentMobileContacts.tv_noContent.setVisibility(View.VISIBLE);
            }else{
                adapter.fragmentMobileContacts.tv_noContent.setVisibility(View.GONE);
            }

            Collections.sort(adapter.itemsList);

            adapter.fragmentMobileContacts.setItemsList(adapter.itemsList);

            adapter.setSectionHeaders();

            adapter.notifyCollectionChange();



        }
    }


    /**
     * First rotates targetView from 0 to rotation over duration1 with acceleration. Then it scales
     * X and Y together from 0.05 to 1 over duration2 and duration3 with an overshoot of tension 4.
     * When the whole set ends, the action is chosen by the view's id; pos and content carry the
     * row index and the string for dial, email, browse or navigate. Views whose id is not in the
     * switch only animate.
     */
    private void animateView(final View targetView, final boolean valueBoolean, int duration1, int duration2,
                             int duration3, float rotation, final int pos, final String content){


        DecelerateInterpolator decInterpol = new DecelerateInterpolator();
        AccelerateInterpolator accInterpol = new AccelerateInterpolator();
        OvershootInterpolator overInterpol = new OvershootInterpolator(4);



        AnimatorSet set = new AnimatorSet();

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(targetView, "rotation", 0f, rotation);
        rotationAnim.setDuration(duration1);
        rotationAnim.setInterpolator(accInterpol);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(targetView, "scaleX",0.05f, 1f);
        scaleXAnim.setDuration(duration2);
        scaleXAnim.setInterpolator(overInterpol);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(targetView, "scaleY", 0.05f, 1f);
        scaleYAnim.setDuration(duration3);
        scaleYAnim.setInterpolator(overInterpol);

        //animate the image view
        scaleYAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(targetView instanceof ImageView) {
                    if(targetView.getId() == R.id.fav_customer){
                        if (valueBoolean)
                            ((ImageView)targetView).setImageResource(R.drawable.fav_star_accent_24);
                        else
                            ((ImageView)targetView).setImageResource(R.drawable.fav_star_grey_filled_24);
                    }else if(targetView.getId() == R.id.downArrow){
                        // The arrow shows open only when valueBoolean is true and the row is not
                        // selected. This icon is temporary, because the rebind after
                        // onItemExpandClick sets it from childVisibility.
                        if (valueBoolean && !(itemsList.get(pos).isSelected)){
                            ((ImageView)targetView).setImageResource(R.drawable.dialog_open);
                        }else
                            ((ImageView)targetView).setImageResource(R.drawable.dialog_closed);
                    }
                }

            }
        });

        //add the objects to the animator set
        set.play(rotationAnim);
        // Scaling starts only after the rotation finishes, so the total time is duration1 plus the
        // longer of the two scale durations.
        set.play(scaleXAnim).with(scaleYAnim).after(rotationAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                switch (targetView.getId()){

                    case R.id.downArrow:
                        onItemExpandClick(pos);
                        break;

                    case R.id.dialMobile:
                        onDialMobileIconClick(content);
                        break;

                    case R.id.sendEmail:
                        onEmailCustomerIconClick(content);
                        break;

                    case R.id.browseUrl:
                        onWebCustomerIconClick(content);
                        break;

                    case R.id.navigateAddress:
                        onNavigateIconClick(content);
                        break;

                    case R.id.editCustomerContact:
                        onEditCustomerIconClicked(pos);
                        break;

                }
            }
        });
        set.start();

    }

    /**
     * Normalises the number before calling. "+44 (20) 123-4567" becomes "0044 (20) 123-4567", then
     * loses underscores, dashes, brackets and spaces, giving "0044201234567". Anything not made of
     * digits, with an optional single decimal part, returns without calling. ACTION_CALL needs
     * CALL_PHONE; without it the method returns without asking for the permission.
     */
    private void onDialMobileIconClick(String number){

        if(number.isEmpty()) return;

        String mobileNumber2 = number.replace("+", "00");

        String mobileNumber3 = mobileNumber2.replace("_", "");

        String mobileNumber4 = mobileNumber3.replace("-", "");

        String mobileNumber5 = mobileNumber4.replace("(", "");

        String mobileNumber6 = mobileNumber5.replace(")", "");

        String mobileNumber7 = mobileNumber6.replace(" ", "");

        if(!mobileNumber7.matches("\\d+(?:\\.\\d+)?")) return;

        try {

            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mobileNumber7, null));

            if (ActivityCompat.checkSelfPermission(hostingFragment.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            hostingFragment.getActivity().startActivity(intent);

        }catch (ActivityNotFoundException ae){

            hostingActivity.informUser("SHOW_MSG", "Couldn't start app to call");
            U.logError(thread(), "Couldn't start app to call : "+ae.getMessage());

        }

    }

    private void onEditCustomerIconClicked(int pos){


        // The edit screen opens only when both D flags are true. Otherwise the user gets a "No
        // internet" message.
        if(D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {


            FragmentParent createContact = ((FragmentParent.IPipeActivity) activity)
                    .getFragmentFromName("FragmentCreateContact");

            // The whole displayed list, the row's uuid and the action string are handed to the
            // create-contact fragment before the transaction is started.
            createContact.setFragmentArguments("FragmentMobileContacts",itemsList, itemsList.get(pos).uuid ,"ACTION_EDIT_CONTACT_");

            U.fragmentTransactionWithAnimation(activity,"FragmentMobileContacts",
                    createContact,
                    "FragmentCreateContact");

        }else {

            hostingActivity.informUser("SHOW_MSG", "No internet");

        }

    }

    private void onEmailCustomerIconClick(String mailAddress){


        try {

            // ACTION_SENDTO with mailto: data limits the choice to email apps. The chooser has an
            // empty title, and the subject and body start empty.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"+mailAddress)); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");

            ((Activity) hostingActivity).startActivity(Intent.createChooser(intent, ""));

        }catch (ActivityNotFoundException ae){

            Toast.makeText(((Activity)hostingActivity), "Couldn't start email app"
                    , Toast.LENGTH_SHORT).show();
            U.logError(thread(), "Couldn't start email app : "+ae.getMessage());

        }

    }

    private void onWebCustomerIconClick(String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        try {
            Intent openUrl = new Intent(Intent.ACTION_VIEW);
            openUrl.setData(Uri.parse(url));
            ((Activity) hostingActivity).startActivity(openUrl);

        } catch (ActivityNotFoundException ae) {

            Toast.makeText(((Activity) hostingActivity), "Couldn't open browser app"
                    , Toast.LENGTH_SHORT).show();
            U.logError(thread(), "Couldn't start browser app : " + ae.getMessage());

        }
    }



    /**=================================================================
     * Utility Methods
     * =================================================================*/

    private void clickDelay(final View v, int millis){
        // A Handler made with no arguments uses the current thread's Looper, so this must be
        // called from a thread that has one. The click listeners above call it on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                v.setClickable(true);
            }
        }, millis);
    }


    private Thread thread(){
        // Returns the current thread, which is passed to the logging calls in the catch blocks.
        return Thread.currentThread();
    }


}
