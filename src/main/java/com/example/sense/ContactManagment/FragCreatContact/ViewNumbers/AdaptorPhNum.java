/*
 * Presents a contact's phone numbers as an editable list where each row pairs a text field with a
 * type spinner and add and delete icons. The adapter works directly on the contact's own
 * phoneNumColl and numberTypesColl lists, so each keystroke, spinner choice, add and delete
 * changes the contact at once. The two lists are kept index-aligned: rows are counted from the
 * number list, and each row reads its type at the same index. Adding a row sets a one-shot focus
 * request that the next bind of the new row consumes.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewNumbers;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.U;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdaptorPhNum extends RecyclerView.Adapter<AdaptorPhNum.ViewHolder> {

    /**
     * Contact whose number and type lists back this adapter; it is also handed to each holder on
     * bind.
     */
    private Contact contact;


    /**
     * Replaced in the constructor by the contact's own list, so the initial empty list is not the
     * one in use.
     */
    private LinkedList<String> phoneNumbers= new LinkedList<>();
    private LinkedList<Integer> numberTypes = new LinkedList<>();
    private final ArrayAdapter<String> spinnerAdapter;
    /**
     * focusFlag and focusItem together form a one-shot request: the add click sets them, and the
     * bind of that row clears them.
     */
    private boolean focusFlag = false;
    private int focusItem = -1;
    private Activity activity;

    public AdaptorPhNum(ArrayAdapter<String> spinnerAdapter, Contact contact,Activity activity) {
        this.contact = contact;
        this.spinnerAdapter = spinnerAdapter;
        // These are references to the contact's lists, not copies, so edits made here land in the
        // contact.
        this.phoneNumbers = contact.phoneNumColl;
        this.numberTypes = contact.numberTypesColl;
        this.activity = activity;
        // Guarantees at least one row, and a type for it, so an empty contact still shows a blank
        // entry.
        if (phoneNumbers.isEmpty()) phoneNumbers.add(new String());
        if (numberTypes.isEmpty()) numberTypes.add(new Integer(0));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewfrag_mobiles_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The tag holds the row's current position, and the listeners below read it when they
        // fire, so a recycled holder writes to the index it now shows rather than an older one.
        holder.phoneNumber.setTag(position);
        holder.contact = contact;
        holder.spinner.setAdapter(spinnerAdapter);
        // The stored integer is used as the spinner index, so it selects an entry of the spinner
        // adapter's list.
        int selection = holder.contact.numberTypesColl.get(position);
        holder.spinner.setSelection(selection);
        holder.phoneNumber.setText(phoneNumbers.get(position).toString());

        // Only the row just appended by the add click takes focus, and both fields are reset so
        // later binds of that position do not take focus again.
        if(focusFlag && focusItem == position){
            holder.phoneNumber.requestFocus();
            U.setSoftKeyBoard(activity,true);
            focusItem = -1;
            focusFlag = false;
        }


        // Only the first row shows the add icon; INVISIBLE keeps its space so the rows stay
        // aligned.
        if (position == 0){
            holder.addNumber.setVisibility(View.VISIBLE);
        }else if(position!= 0){
            holder.addNumber.setVisibility(View.INVISIBLE);
        }


        // The watcher of an earlier bind of this holder is removed, so only one is attached.
        holder.phoneNumber.removeTextChangedListener(holder.watcher);
        holder.phoneNumber.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = (int) holder.phoneNumber.getTag();
                phoneNumbers.set(index, s.toString());
            }
        });

        holder.addNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when the list already holds more than C.MAX_PHONE_NUMBERS plus one
                // entries.
                if (phoneNumbers.size() - 1 > C.MAX_PHONE_NUMBERS) return;
                List<Integer> emptyNumbers = new ArrayList<>();
                for(int i = 0;i<phoneNumbers.size();i++){
                    if (phoneNumbers.get(i).toString().trim().isEmpty()){
                        // If the only entry is blank, add does nothing, so blank rows cannot pile
                        // up on an empty list.
                        if (phoneNumbers.size() == 1) return;
                        emptyNumbers.add(i);
                    }
                }
                // drop empty entries before adding a new one
                if (!emptyNumbers.isEmpty()){
                    // When every entry is blank, all but the first are dropped; for example ["", "
                    // "] becomes [""], and then gains one new row, giving two. Otherwise only the
                    // blank entries go; for example ["555", "", " "] becomes ["555"], then ["555",
                    // ""] with focusItem 1.
                    if(emptyNumbers.size() == phoneNumbers.size()){
                        // Removal runs from the end so that removing one index does not shift the
                        // ones still to be checked, and the type at the same index goes with each
                        // number to keep the lists aligned.
                        for (int i = phoneNumbers.size() - 1; i >= 1; i--) {
                            phoneNumbers.remove(i);
                            numberTypes.remove(i);
                        }
                    }else {
                        for (int i = phoneNumbers.size() - 1; i >= 0; i--) {
                            if (phoneNumbers.get(i).toString().trim().isEmpty()) {
                                phoneNumbers.remove(i);
                                numberTypes.remove(i);
                            }
                        }
                    }
                }
                phoneNumbers.add(new String(""));
                numberTypes.add(new Integer(0));
                focusFlag = true;
                // The new row is last, so it is the one the next bind focuses.
                focusItem = phoneNumbers.size() - 1;
                // A full refresh rebinds every row, which also renews the position tags after
                // removals.
                notifyDataSetChanged();
            }
        });

        holder.deleteNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one row, the number and its type are removed together; the last
                // remaining row is only cleared, so the list never becomes empty, and its type is
                // left as it was.
                if (phoneNumbers.size() > 1) {
                    int index = (int) holder.phoneNumber.getTag();
                    phoneNumbers.remove(index);
                    numberTypes.remove(index);
                    notifyDataSetChanged();
                } else if (phoneNumbers.size() == 1) {
                    int i = (int) holder.phoneNumber.getTag();
                    phoneNumbers.set(i, "");
                    notifyDataSetChanged();
                }
            }
        });

        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int index = (int) holder.phoneNumber.getTag();
                // Stores the chosen spinner index as the type; holder.contact.numberTypesColl is
                // the same list as numberTypes.
                holder.contact.numberTypesColl.set(index, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return phoneNumbers.size();
    }

    /**
     * Caches one row's views; watcher remembers the text listener added by the last bind so the
     * next bind can detach it, and contact is filled on bind for toString.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final Spinner spinner;
        public final ImageView addNumber;
        public final ImageView deleteNumber;
        public final EditText phoneNumber;
        public Contact contact;
        public TextWatcher watcher;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            spinner = (Spinner) view.findViewById(R.id.spinner_phoneTypes);
            phoneNumber = (EditText) view.findViewById(R.id.et_phoneNumber);
            addNumber = (ImageView) view.findViewById(R.id.addPhoneNumebr);
            deleteNumber = (ImageView) view.findViewById(R.id.deletePhoneNumebr);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + contact.name + "'";
        }
    }
}
