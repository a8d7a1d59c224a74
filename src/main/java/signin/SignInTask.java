/*
 * Builds the full URL of a server path in compute and opens it in a browser from onSuccess. The
 * string compute returns is what onSuccess reads from result. If the URL cannot be built, onError
 * only logs the failure.
 */
package signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.account.server.Account2;
import app.task.NetworkTask;
import app.util.Logger;

/**
 * Opens a page of the account's server (a path such as /sap/sports/...) in the browser, where the user
 * signs in to the web session. Request codes above 0 ask the activity for a result.
 */
public final class SignInTask extends NetworkTask {
	private final int requestCode;
	private final Activity activity;
	private final String path;

	public SignInTask(int requestCode, Account2 account, Activity activity, String path) {
		super(account, (byte) 0);
		this.requestCode = requestCode;
		this.activity = activity;
		this.path = path;
	}

	@Override
	public Object compute() throws java.net.MalformedURLException {
		// The path is resolved against the server of this account's session. A URL that cannot be
		// formed throws MalformedURLException.
		return app.network.BaseRequest.buildUrl(session, path).toString();
	}

	@Override
	public void onSuccess() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) result));
		// With a code above 0, the activity receives a result once the browser returns. Otherwise
		// the browser is started without asking for a result.
		if (requestCode > 0)
			activity.startActivityForResult(intent, requestCode);
		else
			activity.startActivity(intent);
	}

	@Override
	public void onError() {
		// error is the failure recorded by the NetworkTask base.
		Logger.error(SignInTask.class, "Cannot open " + path, error);
	}
}
