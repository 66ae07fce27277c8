/*
 * Background task that fetches an OAuth2 access token for the account signed in through the given
 * GoogleApiClient. doInBackground returns the token, or null when getToken throws. The optional
 * listener is reached through fail, which posts its callback onto the supplied handler's thread.
 */
package com.drararia.klikr.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelsanix.bluetoothlib.util.KLog;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GetGoogleToken extends AsyncTask<Void, Void, String>{
	private Context context;
	private GoogleApiClient mGoogleApiClient;
private	SuccessLitener litener;
private Handler handler;
	
	public GetGoogleToken(Context context, GoogleApiClient mGoogleApiClient, Handler handler) {
		this.context = context;
		this.mGoogleApiClient = mGoogleApiClient;
		this.handler = handler;
	}

	public void setLitener (SuccessLitener litener) 
	{
		this.litener = litener;
	}
	
	public static interface SuccessLitener {
		void success (String accessToken);
		void fail ();
	}


	@Override
	protected String doInBackground(Void... params) {

		String accessToken = null;
		// The client must already be connected for the account name lookup to succeed.
		String accountname = Plus.AccountApi.getAccountName(mGoogleApiClient);

		// The "oauth2:" prefix followed by space-separated scope URLs is the format
		// GoogleAuthUtil.getToken takes for several scopes.
		String scopes ="oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.profile.agerange.read";

		try {
			accessToken = GoogleAuthUtil.getToken(context,accountname,scopes);
			KLog.d("accessToken = "+ accessToken);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return accessToken;
	}

	
	private void fail () {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// setLitener must have been called before this runs, or the call throws on the
				// handler's thread.
				litener.fail();
			}
		});
	}
	
	@Override
	protected void onPostExecute(String accessToken) {
		super.onPostExecute(accessToken);
	}
}
