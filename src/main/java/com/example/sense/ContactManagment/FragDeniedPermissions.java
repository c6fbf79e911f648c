/*
 * Fragment that shows a permission-status message and, only when that message is
 * C.PERMISSIONS_MISSING, a button that asks the host ActivityAddContacts for permissions again.
 * The message arrives through setFragmentArguments before the view is built, or later through
 * updateFragmentCollection. The two TextViews are held statically, so the static visibility
 * setters work while a view exists. They do nothing after onDestroyView releases the views.
 */
package com.example.sense.ContactManagment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Utilities.C;

public class FragDeniedPermissions extends FragmentParent {

    /**
     * Static so the static setters below can reach the views; both point at the views from the
     * most recent onCreateView, until that view is destroyed.
     */
    private static TextView permissionStatus;
    private static TextView requestPermissions;
    private View view;
    /**
     * Starts as "" so the equals check in onCreateView never runs on null when no arguments were
     * set.
     */
    private String msg = "";
    public static final String FRAGMENT_TYPE = "frag_denied_permissions";


    public FragDeniedPermissions() {
        // Required empty public constructor
    }


    @Override
    public void setFragmentArguments(String fragmentType, String screenMode,String API_URL, String senderFragment, String msg) {
        // Only the message is kept. The other arguments are ignored.
        this.msg = msg;
    }


    @Override
    public void updateFragmentCollection(String msg) {
        super.updateFragmentCollection();
        // Works only while a view exists, since permissionStatus is null before onCreateView and
        // after onDestroyView.
        permissionStatus.setText(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_denied_permissions, container, false);

        permissionStatus = (TextView) view.findViewById(R.id.permissionStatus);
        requestPermissions = (TextView) view.findViewById(R.id.requestPermissions);

        requestPermissions.setVisibility(View.GONE);
        permissionStatus.setText(msg);
        requestPermissions.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((ActivityAddContacts)getActivity()).getMyPermissions();
            }
        });

        if (msg.equals(C.PERMISSIONS_MISSING)){
            requestPermissions.setVisibility(View.VISIBLE);
        } else {
            requestPermissions.setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * Lets go of the static views once they are this view's, so the activity is not kept alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static views only if they still belong to this fragment's view, so a newer
        // instance's views stay in place.
        if (view != null && view.findViewById(R.id.permissionStatus) == permissionStatus) {
            permissionStatus = null;
            requestPermissions = null;
        }
    }



    /**
     * Has no effect when no view currently exists.
     */
    public static void setPermissionStatusVisibility(int permissionStatusVisibility) {
        if (permissionStatus!=null){
            permissionStatus.setVisibility(permissionStatusVisibility);
        }

    }

    public static void setRequestPermissionsVisibility(int requestPermissionsVisibility) {
        if (requestPermissions!=null){
            requestPermissions.setVisibility(requestPermissionsVisibility);
        }

    }
}// end of class
