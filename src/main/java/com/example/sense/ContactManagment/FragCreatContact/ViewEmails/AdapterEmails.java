/*
 * Shows a contact's emails as editable rows and writes each edit straight into contact.emailsColl,
 * which the adapter shares rather than copies. Each row keeps its list position in the EditText
 * tag. The row's TextWatcher, add and delete handlers read that tag to find the entry to change,
 * then notifyDataSetChanged rebinds all rows. Only row 0 shows the add button, which removes blank
 * entries, appends one new blank row and asks that row's next bind to take focus.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewEmails;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.U;

import java.util.ArrayList;
import java.util.LinkedList;

public class AdapterEmails extends RecyclerView.Adapter<AdapterEmails.ViewHolder> {

    private final Contact contact;
    private final FragEmails.OnListFragmentInteractionListener mListener;
    private LinkedList<String> emails;
    private Activity activity;
    /**
     * Set by the add button and consumed by the bind of row focusItem, which resets both so focus
     * is requested once.
     */
    private boolean focusFlag = false ;
    private int focusItem = -1;


    public AdapterEmails(Contact item, FragEmails.OnListFragmentInteractionListener listener, Activity a) {

        contact = item;
        mListener = listener;
        emails = contact.emailsColl;
        activity =a;

        // Keeps at least one row, so a contact with no emails still shows an editable field and
        // the add button.
        if(emails.isEmpty()) {emails.add("");}

    }

    @Override
    public AdapterEmails.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewfrag_email_item, parent, false);
        return new AdapterEmails.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterEmails.ViewHolder holder, int position) {

        holder.contact = contact;

        // Set before setText because the watcher still attached from an earlier bind fires on
        // setText and writes to the tagged slot; with the new position there, it rewrites the same
        // value.
        holder.email.setTag(position);

        holder.email.setText(emails.get(position).toString());


         if ((focusFlag==true) && (focusItem == position)) {

             holder.email.requestFocus();

             U.setSoftKeyBoard(activity, true);

             focusItem = -1;
             focusFlag = false;
        }

        //  <<<<<<<<<   Hide / Shoe the add button > > >>>>>

        if (position == 0) {

            // Every other row hides the add button, so new rows come only from row 0.
            holder.addEmail.setVisibility(View.VISIBLE);

        } else if (position != 0) { holder.addEmail.setVisibility(View.INVISIBLE);}


        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                }
            }
        });

        // The watcher of an earlier bind of this holder is removed, so only one is attached.
        holder.email.removeTextChangedListener(holder.watcher);
        holder.email.addTextChangedListener(holder.watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                int objectPosition = (int)holder.email.getTag();
                // Each keystroke updates the shared list, so contact.emailsColl holds the edited
                // text with no save step.
                emails.set(objectPosition, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

             }
        });


  //  <<<<<<<<<   Add button click > > >>>>

        holder.addEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  Only allow up to 100 email list
                //  check and only add empty notes per each click

                if (emails.size()-1 <= C.MAX_EMAIL_NUMBERS ) {

                    // ensure there is only ONE empty item in list

                    ArrayList<Integer> index = new ArrayList<>();

                    // Collects the indexes of blank entries; a single blank entry makes the click
                    // return, since that row is already the empty field.
                    for(int i = 0 ; i < emails.size() ; i++){

                        if(emails.get(i).toString().trim().isEmpty()) {

                           if(emails.size() == 1) return;

                            index.add(i);
                        }
                    }

                    if(!index.isEmpty()){

                        // When every entry is blank, rows above 0 are removed: three blank rows
                        // become one, and the add below makes two.
                        if(index.size() == emails.size()){

                             // Walks backwards to index 1, so only row 0 is kept.
                             for(int i = emails.size() - 1 ; i >= 1 ; i--){
                                 emails.remove(i);
                             }

                        } else {

                              // Otherwise blanks are removed in place, and i-- re-checks the index
                              // the next entry shifted into; ["a", "", "", "b"] becomes ["a",
                              // "b"].
                              for(int i = 0 ; i < emails.size() ; i++) {

                                  if (emails.get(i).toString().trim().isEmpty()) {

                                      emails.remove(i);
                                      i--;
                                  }
                              }
                        }
                    }

                    // The new blank row goes last and is marked for focus; the full rebind also
                    // renumbers every tag after the removals.
                    emails.add(new String());
                    focusFlag = true;
                    focusItem = emails.size()-1;

                    notifyDataSetChanged();
                }
            }
        });

//  <<<<<<<<<   Delete button click > > >>>>

        holder.deleteEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With more than one row, the tapped entry is removed and the rebind retags the
                // rows below; a lone row is cleared instead, so deleting never empties the list.
                if (emails.size() > 1) {

                    int objectPosition = (int) holder.email.getTag();

                    emails.remove(objectPosition);
                    notifyDataSetChanged();

                } else if (emails.size() == 1) {

                    int objectPosition = (int) holder.email.getTag();
                    emails.set(objectPosition, "");
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // contact.emailsColl is the same list as emails, so the count follows the edits above.
        return contact.emailsColl.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final EditText email;
        public final ImageView addEmail;
        public final ImageView deleteEmail;
        public Contact contact;
        public TextWatcher watcher;

        public ViewHolder(View view) {

            super(view);

            this.view = view;
            email = (EditText) view.findViewById(R.id.et_ContactEmailsItem);
            addEmail = (ImageView) view.findViewById(R.id.addEmail);
            deleteEmail = (ImageView) view.findViewById(R.id.deleteEmail);

        }

        @Override
        public String toString() {
            // Reads contact.name, which is set only in onBindViewHolder, so the holder must be
            // bound first.
            return super.toString() + " '" + contact.name + "'";
        }
    }
}
