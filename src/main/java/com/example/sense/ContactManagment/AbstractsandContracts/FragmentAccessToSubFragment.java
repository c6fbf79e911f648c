/*
 * Contract for handing a Contact to an implementer, which sets it as its sub-fragment contact
 * information.
 */
package com.example.sense.ContactManagment.AbstractsandContracts;

import com.example.sense.ContactManagment.Models.Contact;

public interface FragmentAccessToSubFragment {
    void setSubFragmentContactInformation(Contact contact);

}
