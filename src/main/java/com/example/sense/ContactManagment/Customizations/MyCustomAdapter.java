/*
 * Gives a spinner one string-per-row look for both its closed view and its drop-down list. Both
 * getView and getDropDownView go through getCustomView. That method inflates customSpinnerLayout,
 * finds the TextView with id customSpinnerTextView and sets it to the string at the given
 * position. The layout must contain that id, or setText fails on a null view.
 */
package com.example.sense.ContactManagment.Customizations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.sense.ContactManagment.R;

import java.util.ArrayList;

public class MyCustomAdapter extends ArrayAdapter<String> {
    private Context context;
    private int customSpinnerLayout;
    private ArrayList<String> objects;

    public MyCustomAdapter(Context context, int customSpinnerLayout, ArrayList<String> objects) {
        super(context, customSpinnerLayout, objects);
        this.context = context;
        this.customSpinnerLayout = customSpinnerLayout;
        this.objects = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the spinner attaches the returned view itself. A new view
        // is inflated on each call.
        View mySpinner = inflater.inflate(customSpinnerLayout, parent, false);
        TextView main_text = (TextView) mySpinner.findViewById(R.id.customSpinnerTextView);
        main_text.setText(objects.get(position));
        // Only the item at index 0 gets this fixed colour. Because every row is freshly inflated,
        // other rows keep the layout's own colour with no reset needed.
        if (position == 0) {
            main_text.setTextColor(-1048576);

        }

        return mySpinner;
    }
}
