// Small stand-in for com.bluejamesbond.text.style.TextAlignment of the DocumentView library (not
// served by any reachable registry). Only the constant the app uses.
package com.bluejamesbond.text.style;

public enum TextAlignment {
    JUSTIFIED
}
