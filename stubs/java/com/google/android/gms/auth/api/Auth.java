// Stand-in for Google Play services' Auth: the real one signs in through the Play services app, which
// these machines lack. The sign-in screen belongs to that app and is not rebuilt here: getSignInIntent
// names it (action com.google.android.gms.auth.GOOGLE_SIGN_IN), and its result intent carries the
// Parcelable GoogleSignInAccount in the extra "googleSignInAccount".
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** Status code of a sign-in that brought back no account (cancelled or failed). */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SIGN_IN_ACTION).setPackage("com.google.android.gms");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Any missing account reads as cancelled, whatever the real failure code.
            GoogleSignInAccount account = data == null ? null
                    : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
            return new GoogleSignInResult(account, account != null ? new Status(Status.SUCCESS_CODE)
                    : new Status(SIGN_IN_CANCELLED, "No account in the sign-in result"));
        }
    };

    private Auth() {
    }
}
