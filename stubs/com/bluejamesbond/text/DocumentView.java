// Small stand-in for com.bluejamesbond.text.DocumentView of the DocumentView library (not served by
// any reachable registry). A TextView with the getDocumentLayoutParams().setTextAlignment(...) the
// app calls; setText is TextView's own.
package com.bluejamesbond.text;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows its text like a TextView. JUSTIFIED stretches the words to both edges where the platform
 * can (API 26+); older platforms keep the text left-aligned.
 */
public class DocumentView extends TextView {

    private final DocumentLayoutParams documentLayoutParams = new DocumentLayoutParams();

    public DocumentView(Context context) {
        super(context);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentLayoutParams getDocumentLayoutParams() {
        return documentLayoutParams;
    }

    /**
     * The layout settings of the document; only the alignment. The library's TextAlignment is
     * named in full here, as View's own TextAlignment annotation would hide the import.
     */
    public class DocumentLayoutParams {

        public void setTextAlignment(com.bluejamesbond.text.style.TextAlignment alignment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setJustificationMode(alignment == com.bluejamesbond.text.style.TextAlignment.JUSTIFIED
                        ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
            }
        }
    }
}
