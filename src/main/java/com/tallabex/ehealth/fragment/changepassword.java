/*
 * Lets the signed-in user change their password. A button handler checks the three password fields
 * in turn, and only when every check passes does it start an AsyncTask. That task sends the
 * current and new password as a multipart PUT to the change-psw endpoint for the user id read from
 * preferences. The task's progress listener drives a horizontal progress dialog. The status code
 * it stores in the shared statusCode field decides, back on the UI thread, which message is shown
 * and whether MainActivity is opened.
 */
package com.tallabex.ehealth.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.commonutils.AndroidMultiPartEntity;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.commonutils.PrefUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class changepassword extends Fragment implements OnBackPressedListner {
	
	private ProgressDialog progressDialog;
	private static final String TAG = changepassword.class.getSimpleName();	
	EditText input_Cpassword,input_password,input_Vpassword;
	Button btn_signup;
	/**
	 * Written by the background request and read in onPostExecute; it stays 0 when the request
	 * throws, which leads to the generic error message.
	 */
	int statusCode ;
	String serUserId ;
	/**
	 * Byte length of the request body, set before the request runs so the progress listener can
	 * turn transferred bytes into a percentage.
	 */
	long totalSize = 0;

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_changepassword, container, false);
		this.getActivity().setTitle(R.string.chnagepass);
		 // User id saved at sign-in; it becomes the last path segment of the request URL.
		 serUserId = PrefUtils.getFromPrefs(this.getActivity(), "__USERIDServer__", null);
 	
		
		input_Cpassword = (EditText) view.findViewById(R.id.input_Cpassword);
		input_password = (EditText) view.findViewById(R.id.input_password);
		input_Vpassword=(EditText) view.findViewById(R.id.input_Vpassword);
		btn_signup = (Button) view.findViewById(R.id.btn_signup);
		
		btn_signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Checks run in a fixed order, and each failing check shows one message and stops:
			// empty current password, new password shorter than 2 characters, new equal to
			// current, empty confirmation, then confirmation differing from new. For example
			// current "abc", new "xyz" and confirmation "xyz" pass every check and start the
			// upload.
			if(input_Cpassword.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), R.string.CurrPass, Toast.LENGTH_SHORT).show();
				return;
			}
			if(input_password.getText().toString().equals("")|| input_password.getText().toString().length()<2)
			{
				Toast.makeText(getActivity(), R.string.NPreq, Toast.LENGTH_LONG).show();
			}else {
			if(input_Cpassword.getText().toString().equals(input_password.getText().toString())) {
				Toast.makeText(getActivity(), R.string.NCPassMis, Toast.LENGTH_SHORT).show();
			}else {
			if (input_Vpassword.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), R.string.VeriPass, Toast.LENGTH_SHORT).show();
			}else {
			if(input_password.getText().toString().equals(input_Vpassword.getText().toString())) {	
				new UploadFileToServer().execute();
			}else {
					Toast.makeText(getActivity(), R.string.PassMis, Toast.LENGTH_SHORT).show();
				}
			}
			}
			}
			}
		});
		return view;
	}
	@Override
	public boolean onBackPressed() {

		// Returns false unconditionally; the fragment adds no back-press handling of its own.
		return false;
	}
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(R.string.Pleasewait);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		private String uploadFile() {
			String responseString = null;
			// Reset so that a thrown exception below leaves 0 rather than a code from an earlier
			// attempt.
			statusCode = 0;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPut httpPut = new HttpPut("https://backend.example:8084/api/change-psw/" + serUserId+ "/");

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent into a 0-100 value; with totalSize 2048 and
								// 512 bytes sent this publishes 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// Adding the password fields to the http body
				entity.addPart("current_password", new StringBody(input_Cpassword.getText().toString()));
				entity.addPart("new_password", new StringBody(input_password.getText().toString()));
				
				totalSize = entity.getContentLength();
				httpPut.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httpPut);
				HttpEntity r_entity = response.getEntity();

				 statusCode = response.getStatusLine().getStatusCode();

				// Server response
				responseString = EntityUtils.toString(r_entity);
			} catch (ClientProtocolException e) {
				// Exceptions become the returned text, and statusCode keeps its reset value.
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			} finally {
				// Runs after success or failure, so the client's connections are released after
				// every attempt.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "Response from server: " + result);
			progressDialog.dismiss();
			// A 200 counts as success only if the body parses as JSON with a "Password" key,
			// because getString throws JSONException otherwise and skips the toast and navigation.
			// A 400 shows the wrong-current-password message only if the body has a
			// "current_password" key. Any other code, including 0 after a failed request, shows
			// the generic error.
			if (statusCode == 200) {

				try{
					JSONObject responseObj = new JSONObject(result);
					responseObj.getString("Password");
					Toast.makeText(getActivity(), R.string.succhnagP, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getActivity(), MainActivity.class));

				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if (statusCode == 400) {
				
				try{
					JSONObject responseObj = new JSONObject(result);
					responseObj.getString("current_password");
					Toast.makeText(getActivity(), R.string.CurrPasswrong, Toast.LENGTH_SHORT).show();
					
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), R.string.ISE, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
