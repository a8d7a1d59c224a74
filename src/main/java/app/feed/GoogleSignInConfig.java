/*
 * Builds the Google Sign-In options once, on first use of the class, requesting an ID token for
 * the server client id plus email and profile; SyncManagerBase.appContext must already be set.
 */
package app.feed;

import app.sync.SyncManagerBase;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public abstract class GoogleSignInConfig {
	public static final GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
	        GoogleSignInOptions.DEFAULT_SIGN_IN)
	    .requestIdToken(SyncManagerBase.appContext.getString(R.string.server_client_id))
	    .requestEmail()
	    .requestProfile()
	    .build();
}
