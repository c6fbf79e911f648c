/*
 * Presents a contact's websites as an editable list where each row has a text field and add and
 * delete icons. The adapter works on the contact's own websitesColl, so typing, adding and
 * deleting change the contact immediately. Each row carries its current position in the text
 * field's tag, and the listeners read it when they fire. Adding a row sets a one-shot focus
 * request that the next bind of the new row consumes.
 */
package com.example.sense.ContactManagment.FragCreatContact.ViewUrls;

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
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the websites of a {@link Contact}.
 */
public class RvAdapterUrls extends RecyclerView.Adapter<RvAdapterUrls.ViewHolder> {

    private final FragmentUrls.OnListFragmentInteractionListener mListener;
    private final Contact contact;


    /**
     * Same list object as contact.websitesColl, so no separate copy is kept.
     */
    private LinkedList<String> urls;
    /**
     * Set by the add click and cleared by the bind of the row at focusItem.
     */
    private boolean focusFlag = false;
    private int focusItem = -1;
    private Activity activity;

    public RvAdapterUrls(Contact contact, FragmentUrls.OnListFragmentInteractionListener listener, Activity activity) {
        this.contact = contact;
        mListener = listener;
        this.activity = activity;
        this.urls = contact.websitesColl;
        // At least one row is kept so an empty contact still shows a blank entry.
        if (urls.isEmpty()) urls.add(new String());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewfrag_urls_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.contact = contact;
        // Updated on every bind so a recycled holder's listeners address the row it now shows.
        holder.url.setTag(position);
        holder.url.setText(urls.get(position));

        // The flag is true inside this branch, so toggling it clears it; together with focusItem =
        // -1, this makes the focus request fire once.
        if(focusFlag && focusItem == position){
            holder.url.requestFocus();
            U.setSoftKeyBoard(activity,true);
            focusFlag = !focusFlag;
            focusItem = -1;
        }


        // The add icon appears only on the first row; INVISIBLE keeps its space.
        if (position == 0) {
            holder.addUrl.setVisibility(View.VISIBLE);
        } else if (position != 0) {
            holder.addUrl.setVisibility(View.INVISIBLE);
        }


        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUrls.OnListFragmentInteractionListener listener = mListener;

            }
        });
        // The watcher of an earlier bind of this holder is removed, so only one is attached.
        holder.url.removeTextChangedListener(holder.watcher);
        holder.url.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = (int) holder.url.getTag();
                urls.set(index, s.toString());
            }
        });
        holder.addUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the list already holds more than C.MAX_URL_NUMBERS plus one
                // entries.
                if (urls.size() - 1 > C.MAX_URL_NUMBERS) return;
                List<Integer> emptyUrls = new ArrayList<>();
                for(int i = 0;i<urls.size();i++){
                    if (urls.get(i).toString().trim().isEmpty()){
                        // If the only entry is blank, add does nothing, so blank entries cannot
                        // stack on an empty list.
                        if (urls.size() == 1) return;
                        emptyUrls.add(i);
                    }
                }

                // drop empty entries before adding a new one
                if (!emptyUrls.isEmpty()){
                    // When all entries are blank, those after the first go; for example ["", ""]
                    // becomes [""], then ["", ""]. Otherwise only the blanks go; for example ["x",
                    // " "] becomes ["x"], then ["x", ""] with focusItem 1. Both loops walk
                    // backward so removals do not shift the indices still to be checked.
                    if(emptyUrls.size() == urls.size()){
                        for (int i = urls.size() - 1; i >= 1; i--) {
                            urls.remove(i);
                        }
                    }else {
                        for (int i = urls.size() - 1; i >= 0; i--) {
                            if (urls.get(i).toString().trim().isEmpty()) {
                                urls.remove(i);
                            }
                        }
                    }
                }
                urls.add(new String());
                focusFlag = true;
                focusItem = urls.size() - 1;
                // A full refresh rebinds every row, which renews the position tags after entries
                // were removed.
                notifyDataSetChanged();
            }
        });
        holder.deleteUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With several rows, the tapped entry is removed; the only remaining row is
                // cleared instead, so the list never empties.
                if (urls.size() > 1) {
                    int index = (int) holder.url.getTag();
                    urls.remove(index);
                    notifyDataSetChanged();
                } else if (urls.size() == 1) {
                    int i = (int) holder.url.getTag();
                    urls.set(i, "");
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }


    /**
     * Caches one row's views; watcher keeps the listener added by the last bind so the next bind
     * can remove it, and contact is filled on bind for toString.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView addUrl;
        public final ImageView deleteUrl;
        public final EditText url;
        public Contact contact;
        public TextWatcher watcher;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            url = (EditText) view.findViewById(R.id.et_ContactUrlsItem);
            addUrl = (ImageView) view.findViewById(R.id.addUrl);
            deleteUrl = (ImageView) view.findViewById(R.id.deleteUrl);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contact.name + "'";
        }
    }
}
