// Stand-in for Google Play services' GoogleSignInApi: the real one signs in through the Play services
// app, which these machines lack. Auth.GoogleSignInApi implements it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    /** The intent that opens the Play services sign-in screen (started for a result). */
    Intent getSignInIntent(GoogleApiClient client);

    /** The sign-in screen's answer: success when the result intent carries a GoogleSignInAccount. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
