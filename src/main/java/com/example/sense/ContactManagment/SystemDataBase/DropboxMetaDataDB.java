/*
 * Wraps a LinkedList of DropboxMetaData that Jackson stores under the key collection, and appends
 * items in insertion order.
 */
package com.example.sense.ContactManagment.SystemDataBase;

import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;

public class DropboxMetaDataDB {
    @JsonProperty("collection")
    private LinkedList<DropboxMetaData> collection = new LinkedList<>();

    @JsonIgnore
    public DropboxMetaDataDB(){
    }

    @JsonIgnore
    public LinkedList<DropboxMetaData> getCollection() {
        return collection;
    }

    @JsonIgnore
    public void setCollection(LinkedList<DropboxMetaData> dropboxMetaDataLinkedList) {
        collection = dropboxMetaDataLinkedList;
    }

    /**
     * A null item is ignored, so this method never adds null to the list.
     */
    @JsonIgnore
    public void insertItem(DropboxMetaData item){
        if(item != null){
            collection.add(item);
        }
    }
}
