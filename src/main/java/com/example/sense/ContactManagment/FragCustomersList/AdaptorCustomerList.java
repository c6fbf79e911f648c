/*
 * Binds a sorted list of Contact models to expandable RecyclerView rows, filters them by name, and
 * turns taps on row buttons into phone, SMS, email, map, browser and Dropbox actions.
 * onBindViewHolder fills each row from itemsList and attaches fresh listeners; most buttons call
 * animateView, and only when that animation ends does a switch on the view id run the matching
 * on...Click handler. Expanding a row goes through onItemExpandClick, which collapses any other
 * open row and may start a DriverGetFolderJacksonAndSharingInfoAsync task whose callback updates
 * that contact's shared-member count. ListFilter rebuilds itemsList from the database contacts,
 * and setSectionHeaders must then run again because headers are stored on the contacts themselves.
 */
package com.example.sense.ContactManagment.FragCustomersList;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.dropbox.core.v2.sharing.UserMembershipInfo;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing.DriverGetFolderJacksonAndSharingInfoAsync;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.Jackson;
import com.example.sense.ContactManagment.Utilities.PrefrenceUtil;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Acts both as the list adapter and as the callback target of the sharing-info task, so the task's
 * result comes back to onDriverGetFolderJacksonAndSharingInfoAsyncDone on this same instance,
 * which then edits itemsList.
 */
public class AdaptorCustomerList extends RecyclerView.Adapter<AdaptorCustomerList.ViewHolder> implements Filterable, DriverGetFolderJacksonAndSharingInfoAsync.ICallback {

    /**
     * Holds the same object as hostingFragment, kept with its concrete type so that ListFilter can
     * reach tv_noContent, which FragmentParent does not expose.
     */
    private FragmentCustomerList customerListFragment = null;
    /**
     * Scratch state for setSectionHeaders: the last header letter handed out while walking the
     * list. It is reset at the start of each run so an earlier pass cannot suppress a header.
     */
    private String sectionHeader = "";
    /**
     * Row view of the last row whose delete button was tapped; YesNoAlertDialog reads it when the
     * user confirms, so it must be set before the dialog opens.
     */
    private View holderView;

    /**
     * Return values of whichNotification, compared with equals in ListFilter.publishResults to
     * choose how the adapter is refreshed.
     */
    final String NOTIFY_COLLECTION_CHANGE = "NOTIFY_COLLECTION_CHANGE";
    final String NOTIFY_ITEM_CHANGE = "NOTIFY_ITEM_CHANGE";
    /**
     * The rows currently shown, in display order. It is public and is replaced wholesale by
     * updateItemList and ListFilter, so any stored position refers to whichever list is current
     * when it is finally used.
     */
    public ArrayList<Contact> itemsList;
    private FragmentCustomerList.OnListFragmentInteractionListener mListener;
    /**
     * hostingFragment supplies the activity, the RecyclerView, the screen mode and the menu
     * visibility; hostingActivity is cast to Activity for toasts and intents and also looks
     * fragments up by name.
     */
    private FragmentParent hostingFragment;
    private FragmentParent.IPipeActivity hostingActivity;
    private Activity activity;

    /**
     * Sorts the caller's list in place before computing headers, because setSectionHeaders only
     * marks the first contact of each run of equal initials and so needs the list already in its
     * final order.
     */
    public AdaptorCustomerList(FragmentCustomerList fragment, ArrayList<Contact> items, Activity activity) {
        this.itemsList = items;
        Collections.sort(itemsList);
        this.hostingFragment = customerListFragment = fragment;
        // hostingActivity comes from the fragment, while activity is passed in separately and is
        // what the adapter uses for colours, the soft keyboard, preferences and fragment
        // transactions.
        hostingActivity = hostingFragment.getFragmentsActivity();
        this.activity = activity;
        setSectionHeaders();
    }

    @Override
    public AdaptorCustomerList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            // Inflates without attaching (false) because RecyclerView adds the row to the parent
            // itself; an inflation error is only logged.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frag_customerlist_item, parent, false);
        } catch (Exception ms) {
            V.logError(currentThread(), ms.getMessage());
        }
        return new ViewHolder(view);
    }

    /**
     * Makes view clickable again after delay milliseconds. Most click handlers call
     * setClickable(false) first, so a second tap within that window is ignored. new Handler()
     * binds to the calling thread's looper, which here is the UI thread running onClick.
     */
    private void clickDelay(final View view, int delay) {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        view.setClickable(true);
                    }
                }, delay);
    }

    /**
     * Every piece of state a recycled holder could carry is set again on each bind, and new
     * listeners replace the old ones. The listeners capture position, so they act on the index
     * this holder was last bound to until the next bind.
     */
    @Override
    public void onBindViewHolder(final AdaptorCustomerList.ViewHolder holder, final int position) {

        //------------------------------------------------------------------------------------------
        if (!D.HAS_INTERNET || !D.LOGGED_ON_DROPBOX || !itemsList.get(position).uploadedOnDropBox) {
            // Reached when D.HAS_INTERNET, D.LOGGED_ON_DROPBOX or the contact's uploadedOnDropBox
            // is false. The next block tests the exact complement, so on every bind exactly one of
            // the two sets these five buttons.
            holder.edit.setEnabled(false);
            holder.edit.setClickable(false);
            holder.edit.setColorFilter(activity.getResources().getColor(R.color.greybackground));

            holder.delete.setEnabled(false);
            holder.delete.setClickable(false);
            holder.delete.setColorFilter(activity.getResources().getColor(R.color.greybackground));

            holder.dropBox.setEnabled(false);
            holder.dropBox.setClickable(false);
            holder.dropBox.setColorFilter(activity.getResources().getColor(R.color.greybackground));

            holder.shareDropBoxFolder.setEnabled(false);
            holder.shareDropBoxFolder.setClickable(false);
            holder.shareDropBoxFolder.setColorFilter(activity.getResources().getColor(R.color.greybackground));

            holder.favedStar.setEnabled(false);
            holder.favedStar.setClickable(false);
            // A recycled holder may carry the grey filter of an earlier non-faved row.
            holder.favedStar.clearColorFilter();
            // The star stays visible but cannot be tapped: a faved contact keeps its accent star,
            // and an unfaved one gets the grey star plus the grey filter.
            if (itemsList.get(position).contactFaved)
                holder.favedStar.setImageResource(R.drawable.fav_star_accent_24);
            else {
                holder.favedStar.setImageResource(R.drawable.fav_star_grey_filled_24);
                holder.favedStar.setColorFilter(activity.getResources().getColor(R.color.greybackground));
            }
        }
        //------------------------------------------------------------------------------------------
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX && itemsList.get(position).uploadedOnDropBox) {
            // All three conditions hold, so the four action buttons are enabled and tinted
            // grey_icon, and the star's filter is cleared so its drawable shows its own colour.
            holder.edit.setEnabled(true);
            holder.edit.setClickable(true);
            holder.edit.setColorFilter(activity.getResources().getColor(R.color.grey_icon));

            holder.delete.setEnabled(true);
            holder.delete.setClickable(true);
            holder.delete.setColorFilter(activity.getResources().getColor(R.color.grey_icon));

            holder.dropBox.setEnabled(true);
            holder.dropBox.setClickable(true);
            holder.dropBox.setColorFilter(activity.getResources().getColor(R.color.grey_icon));

            holder.shareDropBoxFolder.setEnabled(true);
            holder.shareDropBoxFolder.setClickable(true);
            holder.shareDropBoxFolder.setColorFilter(activity.getResources().getColor(R.color.grey_icon));

            holder.favedStar.setEnabled(true);
            holder.favedStar.setClickable(true);
            holder.favedStar.clearColorFilter();
            if (itemsList.get(position).contactFaved)
                holder.favedStar.setImageResource(R.drawable.fav_star_accent_24);
            else {
                holder.favedStar.setImageResource(R.drawable.fav_star_grey_filled_24);
            }
        }
        //------------------------------------------------------------------------------------------

        holder.view.setTag(position);

        // The holder keeps a reference to the bound model, replacing the empty Contact it was
        // created with.
        holder.contact = itemsList.get(position);

        //------------------------------------------------------------------------------------------------------------------------
        holder.cBox.setVisibility(View.GONE);
        // The checkbox is hidden, but its checked state still follows isSelected, so a recycled
        // row never shows another contact's selection if the box is made visible.
        holder.cBox.setChecked(itemsList.get(position).isSelected);
        //------------------------------------------------------------------------------------------------------------------------

        holder.childLayout.setVisibility(itemsList.get(position).childVisibility);

        // The tags carry the row index to listeners: the parentLayout click reads it to know which
        // row to expand, and sendSms reads it to find the name used in the greeting.
        holder.parentLayout.setTag(position);
        holder.sendSms.setTag(position);
        holder.downArrow.setTag(position);

        //set name -------------------------------------------------------------------------------------
        holder.name.setText(itemsList.get(position).name);

        //set mRemarks of customer
        if (!itemsList.get(position).remarks.trim().isEmpty()) {
            holder.remarks.setText(itemsList.get(position).remarks.trim());
        } else {
            holder.remarks.setText("");
        }

        // An empty address shows the placeholder text in greymedium and disables the navigate
        // button. The navigate click later reads the text shown in customerAddress, not the model
        // field.
        if (!itemsList.get(position).address.isEmpty()) {
            holder.customerAddress.setText(itemsList.get(position).address);
            holder.customerAddress.setTextColor(activity.getResources().getColor(R.color.greytext));
            holder.navigateAddress.setEnabled(true);
        } else {
            holder.customerAddress.setText("Address");
            holder.customerAddress.setTextColor(activity.getResources().getColor(R.color.greymedium));
            holder.navigateAddress.setEnabled(false);
        }

        // The share icon reflects the sharedMembers count that the sharing-info callback stores on
        // the contact: zero shows the grey members icon, anything else the shared-folder icon.
        if (itemsList.get(position).sharedMembers == 0) {
            holder.shareDropBoxFolder.setImageResource(R.drawable.ic_share_members_grey_24dp);
        } else
            holder.shareDropBoxFolder.setImageResource(R.drawable.ic_shared_folder_24dp);

        //---------------------------------------------------------------------------------------

        String file = itemsList.get(position).image.trim();
        // Image paths containing the photos folder segment are rebased onto external storage,
        // dropping everything before the segment. For example, /a/b/Dropbox Customer
        // App/Photos/p.jpg becomes the external storage directory plus /Dropbox Customer
        // App/Photos/p.jpg. Other paths are loaded unchanged.
        if (!file.isEmpty() && file.contains("Dropbox Customer App/Photos")) {
            file = file.substring(file.indexOf("Dropbox Customer App/Photos"), file.length());
            file = Environment.getExternalStorageDirectory() + "/" + file;
        }
        final File imageFile = new File(file);

        if (imageFile.exists() && imageFile.length() == 0) {
            long fileSize = imageFile.length();
        }

        // Final copy of the index for the anonymous Glide target below.
        final int pos = position;
        // The signature is built from the current time, so each bind gets a new cache key and the
        // avatar is read again from the file, picking up a replaced photo. The circle crop is
        // applied and the person drawable is shown on error.
        Glide
                .with(hostingFragment.getActivity())
                .load(file)
                .error(R.drawable.person)
                .signature(new StringSignature(System.currentTimeMillis() + ""))
                .dontAnimate()
                .bitmapTransform(new CropCircleTransformation(hostingFragment.getActivity()))
                .into(new GlideDrawableImageViewTarget(holder.image) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        super.onLoadFailed(e, errorDrawable);

                        // The load finishes asynchronously, so the list may have shrunk since this
                        // bind; the bounds check keeps get(pos) in range before the model's
                        // Dropbox image modification date is reset to 0.
                        if (itemsList != null && pos < itemsList.size()) {
                            itemsList.get(pos).setDropboxImageModificationDate(0);
                        }
                        if (e != null) {
                            Log.v("AdapterCustomerList", "##### onLoadFailed >>>>> " + e.getMessage());
                        }
                    }
                });


        //----------------------------------------------------------------------------------------
        // Can't drop files into dropbox folders/photos if we haven't internet access

        if (itemsList.get(position).uploadedOnDropBox) {
            // Repeats the enabling rule of the blocks above for the Dropbox button alone: enabled
            // only when the contact is uploaded and both flags are set.
            if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX)
                holder.dropBox.setEnabled(true);
            else
                holder.dropBox.setEnabled(false);
        } else holder.dropBox.setEnabled(false);
        //----------------------------------------------------------------------------------------

        //----------------------------------------------------------------------------------------
        if (itemsList.get(position).childVisibility == View.VISIBLE) {
            // The arrow drawable follows childVisibility. Collapsed rows skip the whole spinner
            // setup below, so their adapters are neither cleared nor refilled on this bind.
            holder.downArrow.setImageResource(R.drawable.dialog_open);
        } else {
            holder.downArrow.setImageResource(R.drawable.dialog_closed);
        }
        if (itemsList.get(position).childVisibility == View.VISIBLE) {
            //----------------------------------------------------------------------------
            //Get and set up the phone number spinner adaptor
            holder.adapterPhoneData.clear();
            if (!(itemsList == null) && !(itemsList.get(position).phoneNumColl == null)) {
                // remove empty strings

                for (int i = 0; i < itemsList.get(position).phoneNumColl.size(); i++) {
                    // Blank numbers are removed from the contact's own phoneNumColl, not just
                    // skipped, and i steps back after each removal so the element that slid into
                    // slot i is tested too. For ["1", "", " ", "2"] index 1 is removed twice,
                    // leaving ["1", "2"].
                    if (itemsList.get(position).phoneNumColl.get(i).trim().equals("")) {
                        itemsList.get(position).phoneNumColl.remove(i);
                        i--;
                    }
                }
                // With numbers present the spinner and type label are shown and the empty text
                // hidden; with none, the buttons are disabled, spinner and label become INVISIBLE
                // so the row keeps its height, and the empty text reads Mobile number.
                if (!itemsList.get(position).phoneNumColl.isEmpty()) {
                    holder.sendSms.setEnabled(true);
                    holder.dialMobile.setEnabled(true);
                    holder.spinnerPhoneNumbers.setVisibility(View.VISIBLE);
                    holder.numbersTypes.setVisibility(View.VISIBLE);
                    holder.phoneNumberEmptyText.setVisibility(View.GONE);
                    try {
                        for (String phone : itemsList.get(position).phoneNumColl) {
                            holder.adapterPhoneData.add(phone);
                            // The label uses numberTypesColl index 0, which goes with the
                            // spinner's first entry; the selection listener below changes it when
                            // another number is picked. Any exception from these lookups, such as
                            // an index out of range, is caught and printed.
                            int type = itemsList.get(position).numberTypesColl.get(0);
                            holder.numbersTypes.setText(C.NUMBER_TYPES[type].toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.sendSms.setEnabled(false);
                    holder.dialMobile.setEnabled(false);
                    holder.spinnerPhoneNumbers.setVisibility(View.INVISIBLE);
                    holder.numbersTypes.setVisibility(View.INVISIBLE);
                    holder.phoneNumberEmptyText.setVisibility(View.VISIBLE);
                    holder.phoneNumberEmptyText.setText("Mobile number");
                }
            } else {
                // A null phoneNumColl is handled the same way as an empty one.
                holder.sendSms.setEnabled(false);
                holder.dialMobile.setEnabled(false);
                holder.spinnerPhoneNumbers.setVisibility(View.INVISIBLE);
                holder.numbersTypes.setVisibility(View.INVISIBLE);
                holder.phoneNumberEmptyText.setVisibility(View.VISIBLE);
                holder.phoneNumberEmptyText.setText("Mobile number");
            }
            // ----------------------------------------------------------------------------------------------------
            //Get and set up the email spinner adaptor

            holder.adapterEmailData.clear();
            // Same pattern as the phone numbers: blank entries are removed from emailsColl itself,
            // the rest fill the email spinner, and a null or empty collection disables sendEmail
            // and shows the Email text.
            if (!(itemsList == null) && !(itemsList.get(position).emailsColl == null)) {

                // remove empty strings

                for (int i = 0; i < itemsList.get(position).emailsColl.size(); i++) {
                    if (itemsList.get(position).emailsColl.get(i).trim().equals("")) {
                        itemsList.get(position).emailsColl.remove(i);
                        i--;
                    }
                }

                if (!itemsList.get(position).emailsColl.isEmpty()) {
                    holder.sendEmail.setEnabled(true);
                    holder.spinnerEmails.setVisibility(View.VISIBLE);
                    holder.emailEmptyText.setVisibility(View.GONE);
                    for (String email : itemsList.get(position).emailsColl) {
                        if (!email.trim().equals(""))
                            holder.adapterEmailData.add(email);
                    }
                } else {
                    holder.sendEmail.setEnabled(false);
                    holder.spinnerEmails.setVisibility(View.INVISIBLE);
                    holder.emailEmptyText.setVisibility(View.VISIBLE);
                    holder.emailEmptyText.setText("Email");
                }
            } else {
                holder.sendEmail.setEnabled(false);
                holder.spinnerEmails.setVisibility(View.INVISIBLE);
                holder.emailEmptyText.setVisibility(View.VISIBLE);
                holder.emailEmptyText.setText("Email");
            }
            //----------------------------------------------------------------------------
            //Get and set up the Urls spinner adaptor
            holder.adapterUrlsData.clear();
            // Same pattern again for websitesColl and browseUrl; on this path the empty text keeps
            // whatever text the layout gives it, since none is set here.
            if (!(itemsList == null) && !(itemsList.get(position).websitesColl == null)) {
                // remove empty strings
                for (int i = 0; i < itemsList.get(position).websitesColl.size(); i++) {
                    if (itemsList.get(position).websitesColl.get(i).trim().equals("")) {
                        itemsList.get(position).websitesColl.remove(i);
                        i--;
                    }
                }

                if (!itemsList.get(position).websitesColl.isEmpty()) {
                    holder.browseUrl.setEnabled(true);
                    holder.spinnerUrls.setVisibility(View.VISIBLE);
                    holder.urlEmptyText.setVisibility(View.GONE);
                    for (String url : itemsList.get(position).websitesColl) {
                        if (!url.trim().equals(""))
                            holder.adapterUrlsData.add(url);
                    }
                } else {
                    holder.browseUrl.setEnabled(false);
                    holder.spinnerUrls.setVisibility(View.INVISIBLE);
                    holder.urlEmptyText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.browseUrl.setEnabled(false);
                holder.spinnerUrls.setVisibility(View.INVISIBLE);
                holder.urlEmptyText.setVisibility(View.VISIBLE);
            }
        }

        // Set Section Headers if required
        //-------------------------------------
        if (!itemsList.get(position).header.trim().isEmpty()) {
            // Only the first contact of each initial carries a non-blank header, as set by
            // setSectionHeaders; every other row hides the header view so it takes no space.
            holder.headerTextView.setVisibility(View.VISIBLE);
            holder.headerTextView.setText(itemsList.get(position).header.trim());
        } else {
            holder.headerTextView.setText("");
            holder.headerTextView.setVisibility(View.GONE);
        }
        //----------------------------------------------------------------------------------------------------

        holder.favedStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Inform fragments
                if (!(itemsList == null)) {
                    // The model flag is toggled first, then the star animates: -180 degrees when
                    // faving and 180 when unfaving, with the animate flag choosing the accent or
                    // grey star when the scale starts. onFaved runs after the animation ends.
                    if (itemsList.get(position).contactFaved) {
                        itemsList.get(position).contactFaved = false;
                        animateView(v, false, 150, 150, 150, 180f, position, "");
                    } else {
                        itemsList.get(position).contactFaved = true;
                        animateView(v, true, 150, 150, 150, -180f, position, "");
                    }
                    // Update the data base
                    DataBase.getInstance().updateAppContactFromFragments(itemsList.get(position));
                    // Persists the toggled flag to the database and issues an update action with
                    // the displayed name as both name arguments, the contact's uuid and false.
                    ActionFactory.issueActionUpdateContact(
                            holder.name.getText().toString(),
                            holder.name.getText().toString(),
                            itemsList.get(position).uuid,
                            false,
                            "ACTION_UPDATE_CONTACT");
                }

                clickDelay(v, C.BUTTON_CLICK_DELAY);
            }
        });
        //----------------------------------------------------------------------------------------------------
        holder.cBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection follows the checkbox, and each click passes this box's state to
                // setFragmentMenuItemVisibility.
                if (holder.cBox.isChecked()) {
                    itemsList.get(position).isSelected = true;
                    hostingFragment.setFragmentMenuItemVisibility(true);
                } else {
                    itemsList.get(position).isSelected = false;
                    hostingFragment.setFragmentMenuItemVisibility(false);
                }
            }
        });
        //----------------------------------------------------------------------------------------------------
        //Update type when user selects different number
        // Attach Listener to Spinner
        //----------------------------------------------------------------------------------------------------


        holder.spinnerPhoneNumbers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {

                // The selected spinner index is used directly as an index into numberTypesColl;
                // picking the second number shows C.NUMBER_TYPES at numberTypesColl.get(1).
                if (!(holder.spinnerPhoneNumbers == null) && !(itemsList.get(position).phoneNumColl.isEmpty())) {
                    int type = itemsList.get(position).numberTypesColl.get(index);
                    holder.numbersTypes.setText(C.NUMBER_TYPES[type].toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------------------------------------------------------------------------

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // A tap anywhere on the row toggles its expansion: the screen x is recorded for
                // the fragment, then the arrow spins 360 degrees with zero durations and the end
                // of that animation calls onItemExpandClick with the tagged index. The row stays
                // unclickable for 300 ms.
                view.setClickable(false);
                int pos = (int) view.getTag();
                getXLocation(view);
                animateView(holder.downArrow, true, 0, 0, 0, 360f, pos, "");

                clickDelay(view, 300);
            }
        });

        //----------------------------------------------------------------------------------------------------
        holder.headerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll to the index of the header that was clicked
                getXLocation(v);
                // Scrolls the RecyclerView to this header's row after passing its screen x to the
                // fragment.
                hostingFragment.getRecyclerView().smoothScrollToPosition(position);
            }
        });
        //----------------------------------------------------------------------------------------------------

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit, delete, share, Dropbox, dial, navigate, email and browse all follow one
                // pattern: block further clicks, play a 150 ms scale pop through animateView, and
                // let the end of that animation dispatch to the handler for this view's id.
                view.setClickable(false);
                animateView(view, true, 0, 150, 150, 0f, position, "");

                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holderView = holder.view; // read via getLocationOnScreen in the delete dialog
                view.setClickable(false);
                animateView(view, true, 0, 150, 150, 0f, position, "");

                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.shareDropBoxFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                animateView(view, true, 0, 150, 150, 0f, position, "");

                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.dropBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                animateView(view, true, 0, 150, 150, 0f, position, "");

                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.dialMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                // The currently selected spinner entry is what gets dialled; it reaches
                // onDialMobileIconClick through animateView's text argument.
                String mobile = holder.spinnerPhoneNumbers.getSelectedItem().toString();
                animateView(view, true, 0, 150, 150, 0f, position, mobile);

                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.navigateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.setClickable(false);

                String navAddress = holder.customerAddress.getText().toString().trim();

                animateView(view, true, 0, 150, 150, 0f, position, navAddress);
                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                // Create intent to send SMS
                // Find out firstname of customer so we can create message
                int tagPos = (Integer) view.getTag();
                // Opens the messaging app with an sms URI for the selected number and a body of Hi
                // plus the first word of the name, so Ann Lee gives Hi Ann. Unlike the other
                // buttons it runs at once, with no animation.
                if (!(holder.spinnerPhoneNumbers == null) && !(itemsList.get(position).phoneNumColl.isEmpty())) {

                    String smsNum = holder.spinnerPhoneNumbers.getSelectedItem().toString().trim();
                    String name = itemsList.get(tagPos).name.trim();
                    try {
                        String parts[] = name.split(" ");
                        name = parts[0];

                        Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", smsNum, null));
                        messageIntent.putExtra("sms_body", "Hi " + name);
                        hostingFragment.getActivity().startActivity(messageIntent);
                    } catch (NullPointerException e) {
                        U.logError(currentThread(), "Splitting name failed : " + e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        // No app could handle the sms intent, so the user gets a short toast and
                        // the error is logged.
                        Toast.makeText((Activity) hostingActivity, "Couldn't start sms app" , Toast.LENGTH_SHORT).show();
                        U.logError(currentThread(), "Couldn't start sms app : " + e.getMessage());
                    }
                }
                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                // The selected email address is trimmed and passed through animateView to
                // onEmailCustomerIconClick.
                String email = holder.spinnerEmails.getSelectedItem().toString().trim();

                animateView(view, true, 0, 150, 150, 0f, position, email);
                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });

        holder.browseUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                String url = holder.spinnerUrls.getSelectedItem().toString().trim();
                animateView(view, true, 0, 150, 150, 0f, position, url);
                clickDelay(view, C.BUTTON_CLICK_DELAY);
            }
        });
    }

    /**
     * Toggles one row's expansion. Expanding first collapses every other expanded row, notifying
     * each changed index, so only the new row ends up open; collapsing just hides this row. Each
     * change goes through notifyItemChanged, and the rebind then sets the arrow and child layout
     * from childVisibility.
     */
    public void onItemExpandClick(int customerIndex) {

        // Closes the soft keyboard, sends closeFab to the fragment and scrolls to the tapped row
        // before the expansion state changes.
        U.setSoftKeyBoard(activity, false); // close down any soft keyboards
        hostingFragment.sendMessage("closeFab");
        hostingFragment.getRecyclerView().smoothScrollToPosition(customerIndex); // scroll to the contact which was clicked
        // An index at or past the end does nothing, which covers a list that was replaced between
        // the tap and the end of the animation.
        if (itemsList != null && itemsList.size() > customerIndex) {
            if (itemsList.get(customerIndex).childVisibility == View.GONE) {
                // this is a new contact getting expanded, read dropbox info to find out how many shared members
                // for this folder ( if any ), the current and last recorded shared users members are compared, if
                // any have changed, then the older record is updated

                if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                    // Runs on the thread-pool executor so it need not wait behind other
                    // AsyncTasks; the result returns through
                    // onDriverGetFolderJacksonAndSharingInfoAsyncDone and is matched to the
                    // contact by uuid.
                    new DriverGetFolderJacksonAndSharingInfoAsync(this,
                            itemsList.get(customerIndex).name,
                            itemsList.get(customerIndex).uuid).
                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // reset any previous expanded view
                for (int index = 0; index < itemsList.size(); index++) {
                    if (itemsList.get(index).childVisibility == View.VISIBLE) {
                        itemsList.get(index).childVisibility = View.GONE;
                        notifyItemChanged(index);
                    }
                }
                //expand the customer contact which was clicked
                itemsList.get(customerIndex).childVisibility = View.VISIBLE;
                notifyItemChanged(customerIndex);
            } else if (itemsList.get(customerIndex).childVisibility == View.VISIBLE) {
                itemsList.get(customerIndex).childVisibility = View.GONE;
                notifyItemChanged(customerIndex);
            }
        }
    }

    /**
     * Turns a multi-line address into one comma-separated line and hands it to the maps app as a
     * geo query. For Line1, two newlines, Line2 the newlines become ,, which collapses to , giving
     * Line1,Line2. Uri.encode leaves spaces and commas unescaped because they are passed as
     * allowed characters.
     */
    private void onNavigateIconClick(String address) {
        if (!address.trim().isEmpty()) {
            try {

                address = address.replaceAll("\n", ",");
                address = address.replaceAll(",,", ",");
                address = address.replaceAll("\r", "");
                address = address.replaceAll("\t", "");

                Uri geoLocation = Uri.parse("geo:0,0?q=" + Uri.encode(address, " ,"));
                Intent navigateIntent = new Intent(Intent.ACTION_VIEW, geoLocation);
                // The intent is pinned to one package; resolveActivity checks that it can be
                // handled, and a toast is shown otherwise instead of starting the activity.
                navigateIntent.setPackage("com.google.android.apps.maps");
                // Try to invoke the intent.
                if (navigateIntent.resolveActivity(((Activity) hostingActivity).getPackageManager()) != null) {
                    // Start the activity
                    ((Activity) hostingActivity).startActivity(navigateIntent);
                } else {
                    Toast.makeText((Activity) hostingActivity, "Googles Maps App not installed", Toast.LENGTH_SHORT).show();
                    U.logError(currentThread(), "Googles Maps App not installed");
                }
            } catch (NullPointerException e) {
                U.logError(currentThread(), "Splitting name failed : " + e.getMessage());
            } catch (ActivityNotFoundException e) {
                Toast.makeText((Activity) hostingActivity, "Couldn't start navigation app", Toast.LENGTH_SHORT).show();
                U.logError(currentThread(), "Couldn't start navigation app : " + e.getMessage());
            }
        }
    }

    /**
     * Reads the view's on-screen position and gives its x coordinate to the fragment through
     * setOnTouchX.
     */
    private void getXLocation(View v) {
        int[] xyLoc = new int[2];
        v.getLocationOnScreen(xyLoc);
        int x = xyLoc[0];
        int y = xyLoc[1];
        hostingFragment.setOnTouchX(x);
    }

    /**
     * Asks before deleting the contact at location. Yes removes the row locally and issues a
     * Dropbox delete action for its uuid, but only if both flags are still set when the button is
     * pressed; otherwise a toast names the contact. Both buttons dismiss the dialog.
     */
    public void YesNoAlertDialog(Activity activity, String title, String message, final int location) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Name and uuid are read before the removal, because remove shifts every later row
                // down and location would then point at another contact.
                String contactName = itemsList.get(location).name;
                String uuid = itemsList.get(location).uuid;

                if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
                    int[] xyLoc = new int[2];
                    holderView.getLocationOnScreen(xyLoc);

                    // notifyDataSetChanged rebinds every row, so each row's captured position and
                    // tags are refreshed after the shift.
                    itemsList.remove(location);
                    notifyDataSetChanged();

                    ActionFactory.issueActionDropBoxItemCommands(
                            null,
                            uuid,
                            ContactPathNames.DROPBOX_ROOT,
                            "ACTION_DELETE_DROPBOX_CONTACT");

                } else {
                    Toast.makeText(hostingFragment.getActivity(), "Not connected to dropbox " + contactName, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Plays an XML view animation on a row and removes the row when done: at the start the row is
     * collapsed, at the end the item at position is removed and notifyItemRemoved animates the
     * gap. Fill-after keeps the last frame so the view does not snap back before it is removed.
     */
    private void setAnimation(final View viewToAnimate, int animation, final int position) {
        Animation postFlingAnimation = AnimationUtils.loadAnimation(activity, animation);
        postFlingAnimation.setFillAfter(true);
        postFlingAnimation.setFillEnabled(true);
        viewToAnimate.startAnimation(postFlingAnimation);
        postFlingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                itemsList.get(position).childVisibility = android.view.View.GONE;
                notifyItemChanged(position);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                itemsList.remove(position);
                notifyItemRemoved(position);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Replaces the list without sorting it, so callers must pass it in display order. Headers are
     * recomputed because they live on the contacts, then every row rebinds.
     */
    public void updateItemList(ArrayList<Contact> list) {
        itemsList = list;
        setSectionHeaders();
        notifyDataSetChanged();
    }

    synchronized public void notifyCollectionChange() {
        // Full-refresh entry point used by ListFilter.publishResults; the method is synchronized
        // on this adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.itemsList.size();
    }

    //----------------------------------------------------------------------------------------------------------------------------------------
    //Filters the contacts by name
    @Override
    public Filter getFilter() {
        // Each call returns a new ListFilter, so each filter instance starts with its own empty
        // filteredList.
        return new ListFilter(this);
    }

    /**
     * Filters by name in performFiltering, which Filter runs on a worker thread, then applies
     * screen mode, sorting, headers and expansion in publishResults on the UI thread.
     */
    private class ListFilter extends Filter {
        private final AdaptorCustomerList adapter;
        private final ArrayList<Contact> filteredList;

        private ListFilter(AdaptorCustomerList adapter) {
            super();
            this.adapter = adapter;
            filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filtering always starts from the database's application contacts rather than from
            // itemsList, so widening the query brings back rows that an earlier, narrower query
            // dropped.
            DataBase dataBase = DataBase.getInstance();
            FilterResults filterResults = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                for (Contact customer : dataBase.getClonedApplicationContacts()) {
                    filteredList.add(customer);
                }


            } else {
                // Matching is a case-insensitive substring test on name with the query trimmed;
                // the query an matches both Ann and Dan. A null or empty query keeps every
                // contact.
                String filterText = constraint.toString().toLowerCase().trim();
                for (Contact customer : dataBase.getClonedApplicationContacts()) {
                    if (customer.name.toLowerCase().contains(filterText)) {
                        filteredList.add(customer);
                    }
                }
            }
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Contact> duplicateList = new ArrayList<>();
            // Fav keeps only faved contacts and All keeps every result, collapsing each kept
            // contact; any other mode leaves the list empty, which shows the empty-list text.
            String screenMode = adapter.hostingFragment.getScreenMode();
            if (screenMode.equals("Fav")) {
                for (Contact contact : (ArrayList<Contact>) results.values) {
                    if (contact.contactFaved) {
                        if (contact.childVisibility == View.VISIBLE) {
                            contact.childVisibility = View.GONE;
                        }
                        duplicateList.add(contact);
                    }
                }
            } else if (screenMode.equals("All")) {
                for (Contact contact : (ArrayList<Contact>) results.values) {
                    if (contact.childVisibility == View.VISIBLE) {
                        contact.childVisibility = View.GONE;
                    }
                    duplicateList.add(contact);
                }
            }

            // show the no-content text if the list is empty
            if (duplicateList.isEmpty()){
                // The fragment's no-content text is set and shown only when nothing is left to
                // display, and hidden otherwise.
                adapter.customerListFragment.tv_noContent.setText("Contact list is empty");
                adapter.customerListFragment.tv_noContent.setVisibility(View.VISIBLE);
            }
            else
                adapter.customerListFragment.tv_noContent.setVisibility(View.GONE);

            // The expanded uuid and the notification style are both taken from the old list before
            // it is replaced; the uuid then reopens the same contact in the new list, so filtering
            // keeps the open row open when it is still present.
            String uuid = getExpandedContactUuid(adapter.itemsList);
            String notificationStyle = whichNotification(adapter.itemsList, duplicateList);
            adapter.itemsList = duplicateList;

            // Sort first, then headers, since setSectionHeaders depends on the final order.
            Collections.sort(adapter.itemsList);
            adapter.setSectionHeaders();
            for (int index = 0; index < adapter.itemsList.size(); index++) {
                if (adapter.itemsList.get(index).uuid.equals(uuid)) {
                    adapter.itemsList.get(index).childVisibility = View.VISIBLE;
                }
            }

            if (notificationStyle.equals(NOTIFY_COLLECTION_CHANGE))
                adapter.notifyCollectionChange();
            else if (notificationStyle.equals(NOTIFY_ITEM_CHANGE))
                adapter.notifyCollectionChange();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------
    private String whichNotification(ArrayList<Contact> list0, ArrayList<Contact> list1) {
        // Returns NOTIFY_ITEM_CHANGE only when both lists are non-empty, equal in size, and every
        // contact in list0 pairs off with a distinct contact in list1 having the same uuid and
        // name; everything else, including a null or empty list, gives NOTIFY_COLLECTION_CHANGE.
        String reply = NOTIFY_COLLECTION_CHANGE;

        if (list0 == null)
            list0 = new ArrayList<>();

        if (list1 == null)
            list1 = new ArrayList<>();

        if (!list0.isEmpty() && !list1.isEmpty()) {
            boolean contactsMatch = false;

            // The comparison works on new lists of Contact copies, so sorting and removing never
            // change the caller's lists or their contacts.
            ArrayList<Contact> clonedList0 = new ArrayList<>();
            ArrayList<Contact> clonedList1 = new ArrayList<>();

            for (int i = 0; i < list0.size(); i++) {
                clonedList0.add(new Contact(list0.get(i)));
            }
            for (int i = 0; i < list1.size(); i++) {
                clonedList1.add(new Contact(list1.get(i)));
            }

            contactsMatch = clonedList0.size() == clonedList1.size();

            if (contactsMatch) {
                Collections.sort(clonedList0);
                Collections.sort(clonedList1);
                int len0 = clonedList0.size();
                int len1 = clonedList1.size();

                // Each matched contact is removed from clonedList1 so it can pair only once. [A,
                // B] against [B, A] pairs both and gives item change; [A, B] against [A, C] fails
                // at B and stops the outer loop.
                for (int i = 0; i < len0; i++) {
                    if (contactsMatch) {
                        boolean filedMatch = false;
                        for (int j = 0; j < clonedList1.size(); j++) {
                            filedMatch = clonedList0.get(i).uuid.equals(clonedList1.get(j).uuid) &&
                                    clonedList0.get(i).name.equals(clonedList1.get(j).name);

                            if (filedMatch) {
                                clonedList1.remove(j);
                                break;
                            }
                        }
                        contactsMatch = filedMatch;
                        if (!contactsMatch) break;
                    } else break;
                }

            }

            if (contactsMatch)
                reply = NOTIFY_ITEM_CHANGE;
        }
        return reply;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    class AsyncSetSpinners extends AsyncTask<ArrayAdapter<String>, Void, Void> {

        @Override
        protected Void doInBackground(ArrayAdapter<String>... arrayAdapters) {
            return null;
        }
    }

    /**
     * Clears every header, then gives a header to each contact whose name starts with a letter
     * differing, ignoring case, from the last header handed out. For ann, Amy, 9lives, bob the
     * headers are A, none, none, B: a name starting with a non-letter gets none and does not end
     * the current run.
     */
    public void setSectionHeaders() {
        sectionHeader = "";
        Contact contact;
        for (int i = 0; i < itemsList.size(); i++) {
            contact = itemsList.get(i);
            itemsList.get(i).header = "";

            if (contact.name.length() > 0) {
                if (Character.isLetter(contact.name.charAt(0))) {
                    String newHeader = contact.name.substring(0, 1).trim();

                    if (!sectionHeader.toLowerCase().equals(newHeader.toLowerCase())) {
                        // The header is stored in upper case, but the comparison lower-cases both
                        // sides, so a change of case alone never starts a new section.
                        sectionHeader = newHeader.toUpperCase();
                        itemsList.get(i).header = sectionHeader;
                    }
            }
        }
    }
    }
    //---------------------------------------------------------------------------------------------------------
    private void animateView(View view, boolean animate, int rotateDuration, int horizontalDuration, int verticalDuration,
                             float rotation, int position, String text) {
        // Animators:
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        OvershootInterpolator overshootInterpolator = new
                OvershootInterpolator(2);
        BounceInterpolator bounceInterpolator = new BounceInterpolator();

        // One AnimatorSet plays a rotation from 0 to rotation over rotateDuration, then scaleX and
        // scaleY together from 0.05 to 1 with a bounce. With rotateDuration 0 and 150 for both
        // scales, a button pops back in about 150 ms before its action runs.
        AnimatorSet animatorSet = new AnimatorSet();

        // -------------------------------------------------------------------------------------------
        //Rotation
        // -------------------------------------------------------------------------------------------
        ObjectAnimator objAnimatorRotate = ObjectAnimator.ofFloat(view, "rotation", 0, rotation);
        objAnimatorRotate.setDuration(rotateDuration);
        objAnimatorRotate.setInterpolator(accelerateInterpolator);
        // -------------------------------------------------------------------------------------------
        // Animate x-axis
        // -------------------------------------------------------------------------------------------
        ObjectAnimator objAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.05f, 1.0f);
        objAnimatorScaleX.setDuration(horizontalDuration);
        objAnimatorScaleX.setInterpolator(bounceInterpolator);
        // -------------------------------------------------------------------------------------------
        // Animate y-axis
        // -------------------------------------------------------------------------------------------
        ObjectAnimator objAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.05f, 1.0f);
        objAnimatorScaleY.setDuration(verticalDuration);
        objAnimatorScaleY.setInterpolator(bounceInterpolator);

        // When the scale starts, the fav star and the expand arrow swap drawables according to the
        // animate flag; every other view keeps its image.
        objAnimatorScaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (view instanceof ImageView) {
                    if (view.getId() == R.id.fav_customer) {
                        if (animate) {
                            ((ImageView) view).setImageResource(R.drawable.fav_star_accent_24);
                        } else {
                            ((ImageView) view).
                                    setImageResource(R.drawable.fav_star_grey_filled_24);
                        }
                    } else if (view.getId() == R.id.downArrow) {
                        if (animate) {
                            ((ImageView) view).
                                    setImageResource(R.drawable.dialog_open);
                        } else {
                            ((ImageView) view).
                                    setImageResource(R.drawable.dialog_closed);
                        }
                    }
                }
            }
        });
        animatorSet.play(objAnimatorRotate);
        // after() chains the scale pair behind the rotation, so the whole set ends only when the
        // scales do.
        animatorSet.play(objAnimatorScaleX).with(objAnimatorScaleY).after(objAnimatorRotate);
        //-------------------------------------------------------------------------------------------
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the set ends, the view's id picks the action: text carries the selected
                // number, address, email or URL, and position the row index. An id not listed
                // here, such as the SMS button's, does nothing.
                switch (view.getId()) {
                    case R.id.downArrow:
                        onItemExpandClick(position);
                        break;
                    case R.id.dialMobile:
                        onDialMobileIconClick(text);
                        break;
                    case R.id.editCustomerContact:
                        onEditCustomerIconClicked(position);
                        break;
                    case R.id.dropBoxFolders:
                        onDropboxIconClick(position);
                        break;
                    case R.id.shareDropBoxFolder:
                        onSharingFolder(position);
                        break;
                    case R.id.deleteCustomerContact:
                        onDeleteDropboxContact(position);
                        break;
                    case R.id.navigateAddress:
                        onNavigateIconClick(text);
                        break;
                    case R.id.sendEmail:
                        onEmailCustomerIconClick(text);
                        break;
                    case R.id.browseUrl:
                        onWebCustomerIconClick(text);
                        break;
                    case R.id.fav_customer:
                        onFaved(position);
                        break;
                }
            }
        });
        animatorSet.start();
    }

    //---------------------------------------------------------------------------------------------
    private void onFaved(int position) {
        // In the Fav screen a contact that was just unfaved is dropped by rebuilding the list from
        // the faved rows, which keeps their existing order; in other modes nothing more is needed
        // because the star has already changed.
        if (hostingFragment.getScreenMode().equals("Fav")) {
            ArrayList<Contact> favList = new ArrayList<>();
            for (Contact contact : itemsList) {
                if (contact.contactFaved)
                    favList.add(contact);
            }
            updateItemList(favList);
        }
    }

    private void onSharingFolder(int position) {
        // Opens the shared-folder fragment for this contact when a fragment is found under that
        // name, passing its arguments as a string map; without both flags a message is shown
        // instead.
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {

            String localDropBoxContactName = new ContactPathNames(itemsList.get(position).name).getDropboxContactName();

            FragmentParent fragmentSharedFolderUsers = hostingActivity.getFragmentFromName("FragShareFolder");

            HashMap<String, String> stringHashMap = new HashMap<String, String>();
            stringHashMap.put("FRAGMENT_TYPE", "FragmentCustomerList");

            // FragShareFolder indexes the whole sorted contact list, not this filtered one, so the
            // row's contact is passed as its position there, as a string.
            stringHashMap.put("FOLDER_POSITION", String.valueOf(DataBase.getInstance().getItemPositionFromUuid(itemsList.get(position).uuid)));

            if (fragmentSharedFolderUsers != null) {
                fragmentSharedFolderUsers.setFragmentArguments(stringHashMap);
                // Swaps in the shared-folder fragment with an animated transaction, tagging it
                // FragShareFolder.
                U.fragmentTransactionWithAnimation(activity,
                        "FragmentDropboxFiles",
                        fragmentSharedFolderUsers, "FragShareFolder");
            }
        } else {
            hostingActivity.informUser("SHOW_MSG", "No internet, can't access dropbox");
        }
    }

    private void onDropboxIconClick(int position) {
        // Opens the Dropbox files fragment on this contact's folder: arguments name the caller,
        // uuid and refresh action; the operation mode is set to contact sub-folders and stored
        // with PrefrenceUtil; the fragment is shown; then a get-folder-contents action is issued
        // for the folder name from ContactPathNames.
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {
            String localDropBoxContactName = new ContactPathNames(itemsList.get(position).name).getDropboxContactName();

            FragmentParent fragmentDropBoxFiles = hostingActivity.getFragmentFromName("FragmentDropboxFiles");
            if (fragmentDropBoxFiles != null) {
                fragmentDropBoxFiles.setFragmentArguments(
                        "FragmentCustomerList",
                        itemsList.get(position).uuid,
                        "ACTION_REFRESH_DROPBOX_FOLDER_CONTENTS");
                C.OPERATION_MODE = "APP_MODE_CONTACT_SUB_FOLDERS";
                PrefrenceUtil.setString(activity,C.OPERATION_MODE,"APP_MODE_CONTACT_SUB_FOLDERS");

                U.fragmentTransactionWithAnimation(activity,
                        "FragmentCustomerList",
                        fragmentDropBoxFiles, "FragmentDropboxFiles");

                ActionFactory.issueActionGetFolderContents(
                        null,
                        "FragmentCustomerList",
                        "FragmentDropboxFiles",
                        localDropBoxContactName,
                        localDropBoxContactName,
                        "ACTION_BROWSING_DROPBOX_FOLDERS");
            }
        } else {
            hostingActivity.informUser("SHOW_MSG", "No internet, can't access dropbox");
        }
    }

    private void onDialMobileIconClick(String phoneNum) {
        if (!phoneNum.isEmpty()) {
            // Strips formatting before dialling: + becomes 00 and underscores, dashes, brackets
            // and spaces are removed, so +44 (20) 555-1234 becomes 0044205551234. The regex then
            // needs digits, optionally a dot and more digits; anything else, such as a number
            // containing letters, is silently not dialled.
            phoneNum = phoneNum.replace("+", "00");
            phoneNum = phoneNum.replace("_", "");
            phoneNum = phoneNum.replace("-", "");
            phoneNum = phoneNum.replace("(", "");
            phoneNum = phoneNum.replace(")", "");
            phoneNum = phoneNum.replace(" ", "");
            if (phoneNum.matches("\\d+(?:\\.\\d+)?")) {
                try {
                    Intent cellIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNum, null));
                    // ACTION_CALL places the call straight away and needs CALL_PHONE; when that
                    // permission is not granted the call is skipped with no prompt.
                    if (ActivityCompat.checkSelfPermission(hostingFragment.getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        hostingFragment.getActivity().startActivity(cellIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText((Activity) hostingActivity, "Couldn't start app to call", Toast.LENGTH_SHORT).show();
                    U.logError(currentThread(), "Couldn't start app to call : " + e.getMessage());
                }
            }
        }
    }

    private void onEditCustomerIconClicked(int position) {
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX) {

            // Gets the create-contact fragment by name and opens it in edit mode, passing the
            // whole current list and the uuid of the chosen contact.
            FragmentParent fragmentCreateContact = ((FragmentParent.IPipeActivity) activity).getFragmentFromName("FragmentCreateContact");

            fragmentCreateContact.setFragmentArguments("FragmentCustomerList", itemsList, itemsList.get(position).uuid, "ACTION_EDIT_CONTACT_");

            U.fragmentTransactionWithAnimation(activity, "FragmentCustomerList",
                    fragmentCreateContact,
                    "FragmentCreateContact");
        } else {
            ((FragmentCustomerList) hostingFragment).displayToast("No access to Dropbox");
        }
    }

    //delete the contact
    private void onDeleteDropboxContact(int position) {
        // Deletion needs both flags before the confirmation dialog opens; YesNoAlertDialog checks
        // them again when the user confirms.
        if (D.HAS_INTERNET && D.LOGGED_ON_DROPBOX)
            YesNoAlertDialog((Activity) hostingActivity, "Confirm", "Delete contact?", position);
        else
            hostingActivity.informUser("SHOW_MSG", "No access to dropbox ");
    }

    private void onEmailCustomerIconClick(String email) {
        try {
            // Builds a mailto URI for the chosen address with empty subject and body and shows it
            // through a chooser with an empty title.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            mailIntent.putExtra(Intent.EXTRA_TEXT, "");

            ((Activity) hostingActivity).startActivity(Intent.createChooser(mailIntent, ""));

        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText((Activity) hostingActivity, "Couldn't start email app", Toast.LENGTH_SHORT).show();
            U.logError(currentThread(), "Couldn't start email app : " + ex.getMessage());
        }
    }

    private void onWebCustomerIconClick(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));

            ((Activity) hostingActivity).startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText((Activity) hostingActivity, "Couldn't open browser app", Toast.LENGTH_SHORT).show();
            U.logError(currentThread(), "Couldn't start browser app : " + e.getMessage());
        }
    }

    /**
     * Looks up every child view once and builds one ArrayAdapter per spinner over its own list, so
     * each bind only clears and refills those adapters instead of creating new ones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Starts as an empty Contact and is replaced with the bound model on every
         * onBindViewHolder call.
         */
        public Contact contact = new Contact();
        public final View view;
        public final TextView headerTextView;
        public final ImageView edit;
        public final ImageView delete;
        public final ImageView dropBox;
        public final ImageView shareDropBoxFolder;
        public final LinearLayout parentLayout;
        public final CheckBox cBox;
        public final TextView remarks;
        public final TextView name;
        public final ImageView image;
        public final ImageView downArrow;
        public final ImageView favedStar;
        public final LinearLayout childLayout;

        public final Spinner spinnerEmails;
        public final TextView emailEmptyText;

        public final Spinner spinnerUrls;
        public final TextView urlEmptyText;

        public final TextView customerAddress;
        public final ImageView navigateAddress;

        public final ImageView dialMobile;
        public final ImageView sendSms;
        public final ImageView sendEmail;
        public final ImageView browseUrl;

        public final RelativeLayout customerListItemMenu;
        public final TextView numbersTypes;
        public final TextView phoneNumberEmptyText;
        public final Spinner spinnerPhoneNumbers;

        public final ArrayAdapter<String> adapterPhoneData;

        public final ArrayAdapter<String> adapterEmailData;
        public final ArrayAdapter<String> adapterUrlsData;


        public ViewHolder(final View v) {
            super(v);
            view = v;
            headerTextView = (TextView) v.findViewById(R.id.headerTextView);
            edit = (ImageView) v.findViewById(R.id.editCustomerContact);
            delete = (ImageView) v.findViewById(R.id.deleteCustomerContact);
            dropBox = (ImageView) v.findViewById(R.id.dropBoxFolders);
            shareDropBoxFolder = (ImageView) v.findViewById(R.id.shareDropBoxFolder);
            parentLayout = (LinearLayout) v.findViewById(R.id.parentLayout);
            cBox = (CheckBox) v.findViewById(R.id.selectCustomer);
            name = (TextView) v.findViewById(R.id.customertName);
            image = (ImageView) v.findViewById(R.id.avatar);
            downArrow = (ImageView) v.findViewById(R.id.downArrow);
            favedStar = (ImageView) v.findViewById(R.id.fav_customer);
            remarks = (TextView) v.findViewById(R.id.remarkText);
            childLayout = (LinearLayout) v.findViewById(R.id.customerChildLayout);
            numbersTypes = (TextView) v.findViewById(R.id.cust_numberTypes);
            phoneNumberEmptyText = (TextView) v.findViewById(R.id.phoneNumberEmptyText);
            emailEmptyText = (TextView) v.findViewById(R.id.emailEmptyText);
            urlEmptyText = (TextView) v.findViewById(R.id.urlEmptyText);
            spinnerEmails = (Spinner) v.findViewById(R.id.customerEmails);
            spinnerUrls = (Spinner) v.findViewById(R.id.customerUrls);
            customerAddress = (TextView) v.findViewById(R.id.customerAddress);
            dialMobile = (ImageView) v.findViewById(R.id.dialMobile);
            sendSms = (ImageView) v.findViewById(R.id.sendSms);
            navigateAddress = (ImageView) v.findViewById(R.id.navigateAddress);
            sendEmail = (ImageView) v.findViewById(R.id.sendEmail);
            browseUrl = (ImageView) v.findViewById(R.id.browseUrl);
            customerListItemMenu = (RelativeLayout) v.findViewById(R.id.customerListItemMenu);

            // Create empty adaptors -------------------------------------------------------------------------------------

            List<String> listPhoneNumber = new ArrayList<String>();
            List<String> listEmails = new ArrayList<String>();
            List<String> listUrls = new ArrayList<String>();

            //------------------------------------------------------------------------------------------------------
            // Set Default Types

            numbersTypes.setText(C.NUMBER_TYPES[0].toString());

            //------------------------------------------------------------------------------------------------------
            // Create adapters

            spinnerPhoneNumbers = (Spinner) v.findViewById(R.id.cutomer_phoneNumbers);
            // The adapters use the fragment's activity as context and the custom spinner layouts
            // for both the closed view and the dropdown rows.
            adapterPhoneData = new ArrayAdapter<String>(hostingFragment.getActivity(), R.layout.spinner_adaptor_layout_custom_one, listPhoneNumber);
            adapterPhoneData.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_one);
            spinnerPhoneNumbers.setAdapter(adapterPhoneData);

            adapterEmailData = new ArrayAdapter<String>(hostingFragment.getActivity(), R.layout.spinner_adaptor_layout_custom_one, listEmails);
            adapterEmailData.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_one);
            spinnerEmails.setAdapter(adapterEmailData);

            adapterUrlsData = new ArrayAdapter<String>(hostingFragment.getActivity(), R.layout.spinner_adaptor_layout_custom_one, listUrls);
            adapterUrlsData.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_one);
            spinnerUrls.setAdapter(adapterUrlsData);

        }

        @Override
        public String toString() {
            // Adds the displayed name to the default description, which helps when logging a
            // holder.
            return super.toString() + " '" + name.getText() + "'";
        }
    }

    /**
     * Turns the member list into a count, sorts itemsList and finds the contact by uuid. Only a
     * changed count is written to the model and, through a Contact copy, to the database; the row
     * is rebound only when it is currently expanded.
     */
    @Override
    public void onDriverGetFolderJacksonAndSharingInfoAsyncDone(String contactName,
                                                                Exception mException,
                                                                List<UserMembershipInfo> usersInfoList,
                                                                String destinationJacksonPath,
                                                                String contactUuid) {
        // Contacts shared members count differs from database? update table and if
        // the contact is expanded - update the display so one can view how many members the
        //  contact is shared with
        //------------------------------------------------------------------------------------------------------------------------
        int sharedMembers = getFolderSharedMembers(usersInfoList, contactUuid);
        if(!(sharedMembers >= 0)){
            V.logError(currentThread(), "sharedMembers is less than 0");
            return;
        }
        Collections.sort(itemsList);

        if (!(itemsList == null)) {
            for (int i = 0; i < itemsList.size(); i++) {
                if (itemsList.get(i).uuid.equals(contactUuid)) {
                    if (!(itemsList.get(i).sharedMembers == sharedMembers)) {
                        itemsList.get(i).sharedMembers = sharedMembers;

                        // Different number of shared members, update table
                        Contact contact = new Contact(itemsList.get(i));
                        DataBase.getInstance().updateAppContactFromFragments(contact);

                        if (itemsList.get(i).childVisibility == View.VISIBLE) {
                            notifyItemChanged(i);
                        }
                    }
                    // Stops at the first contact with this uuid, whether or not its count changed.
                    break;
                }
        }
    }
    }

    /**
     * For a non-empty list the count is its size minus one, so 3 members give 2 and a lone member
     * gives 0; a null or empty list also gives 0.
     */
    public int getFolderSharedMembers(List<UserMembershipInfo> usersInfoList, String contactUuid) {

        int sharedMembers = 0;
        if (usersInfoList == null)
            usersInfoList = new ArrayList<UserMembershipInfo>();
        if (!(usersInfoList.isEmpty())) {
            // Includes owner, so substract by 1
            sharedMembers = usersInfoList.size() - 1;
        }
        return sharedMembers;
    }

    /**
     * Reads a Contact from the file at destinationJacksonPath through Jackson.getInstance() and
     * then deletes the file, whatever the read returned. Null comes back for a null or empty path,
     * a missing file or a null read result.
     */
    private Contact getJacksonInfo(String destinationJacksonPath) {
        //------------------------------------------------------------------------------------------------------------------------
        if(destinationJacksonPath == null || destinationJacksonPath.isEmpty()){
            V.logError(currentThread(), "destinationJacksonPath is null or empty");
            return null;
        }
        //------------------------------------------------------------------------------------------------------------------------
        File jacksonFile = new File(destinationJacksonPath);
        if (!jacksonFile.exists()) {
            V.logError(currentThread(), "destinationJacksonPath not found");
            return null;
        }
        //------------------------------------------------------------------------------------------------------------------------
        Contact contact = Jackson.getInstance().readJacksonContactFile(destinationJacksonPath);
        try {
            jacksonFile.delete();
        } catch (Exception e) {
        }
        //------------------------------------------------------------------------------------------------------------------------
        if(contact == null){
            V.logError(currentThread(), "contact object is null");
            return null;
        }
        return contact;
    }

    /**
     * Returns the uuid of the first expanded contact in items, or an empty string when no contact
     * is expanded.
     */
    public String getExpandedContactUuid(ArrayList<Contact> items){
        String uuid = "";
        for(int i = 0; i < items.size();i++){
            if(items.get(i).childVisibility != View.VISIBLE)
                continue;
            else{
                uuid = items.get(i).uuid;
                break;
            }
        }
        return uuid;
    }

    /**
     * Gives the logging helpers the thread that is making the call.
     */
    private Thread currentThread() {
        return Thread.currentThread();
    }
}
