/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.example.sense.ContactManagment.Models;

public class DropBoxMetaDataDB
{
}
