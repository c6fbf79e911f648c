// Small stand-in for pl.aprilapps.easyphotopicker.DefaultCallback of the EasyImage library
// (not served by any reachable registry). Only the callbacks the app overrides.
package pl.aprilapps.easyphotopicker;

import java.io.File;

/**
 * Receives the outcome of {@link EasyImage#handleActivityResult}. Error and cancel do nothing
 * unless overridden.
 */
public abstract class DefaultCallback {

    /** The picked or taken picture, as a readable local file. */
    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
