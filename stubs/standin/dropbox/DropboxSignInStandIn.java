// Stand-in for Dropbox's sign-in page (the Dropbox app or www.dropbox.com/oauth2 page that the SDK's
// com.dropbox.core.android.AuthActivity opens for Auth.startOAuth2Authentication). Given the intent
// the app started for AuthActivity, it signs in the stand-in account: it issues a new token that
// DropboxServiceStandIn accepts and hands it back as the page's return does, in AuthActivity.result,
// where Auth.getOAuth2Token() reads it. System property dropbox.standin.signIn=deny plays a user who
// backs out of the page (no token).
package standin.dropbox;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

public final class DropboxSignInStandIn {

    private DropboxSignInStandIn() {
    }

    /** True if the intent opens Dropbox's sign-in (the SDK's AuthActivity). */
    public static boolean isSignIn(Intent intent) {
        return intent != null && intent.getComponent() != null
                && AuthActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    /** Answers a started sign-in intent; returns false, doing nothing, for any other intent. */
    public static boolean signIn(Intent intent) {
        if (!isSignIn(intent)) return false;
        if ("deny".equals(System.getProperty("dropbox.standin.signIn"))) {
            AuthActivity.result = null;
            return true;
        }
        // The OAuth2 return: token "oauth2:", the access token as secret, and the user id.
        Intent result = new Intent();
        result.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
        result.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, DropboxServiceStandIn.issueToken());
        result.putExtra(AuthActivity.EXTRA_UID, DropboxServiceStandIn.uid());
        AuthActivity.result = result;
        return true;
    }
}
