/*
 * Collects a new family member's profile, with an optional photo, and posts it as a multipart form
 * to the create-member endpoint, authorised with the token from preferences. onCreateView reads
 * the user id, language and token, then wires three handlers. Tapping the photo opens
 * ImageChangeProfileNO, and the returned file path is kept in filePath. The date field opens a
 * picker that fills the birth date and the computed age. The add button validates the name, maps
 * the gender and starts UploadFileToServer with filePath. The task reports upload progress to a
 * dialog and, on a 200 or 201 reply, opens MainActivity.
 */
package com.tallabex.ehealth.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.activity.ImageChangeProfileNO;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.commonutils.AndroidMultiPartEntity;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.commonutils.SingleUploadBroadcastReceiver;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class member extends Fragment implements OnBackPressedListner {

	static int hour,min;
	int year,month,day;
	Calendar c;
	Time timeValue;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private int PICK_IMAGE_REQUEST = 1;
	private Uri filePaths;
	private RadioGroup radioGroupId;
    private RadioButton radioGenderButton,radio_male,radio_female,radio_other;

	EditText edFirstName, edage, edheight, edweight, edbp, edbmi, edinsurance, edpolicy, edpno, edpperiod, edallergy, edblood, edpcp,edAbout;
	TextView eddob;
	String gendr;
	SimpleDateFormat format;
	private ProgressDialog progressDialog;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private Uri fileUri;
	ImageView dprofile;
	// Activity request codes
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
	private String imageName = "picture";
	/**
	 * Path of the chosen photo; it is null until an image is picked, and a null path makes the
	 * upload leave out the picture part.
	 */
	private String filePath = null;
	/**
	 * Byte size of the request body, set before sending so the progress listener can compute a
	 * percentage.
	 */
	long totalSize = 0;
	/**
	 * User id, language code and auth token, all filled in onCreateView and sent with the upload.
	 */
	String serUserId,slanguage,token;
	private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();

    private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_member, container, false);
		this.getActivity().setTitle(R.string.addmem);

		// Today's date seeds the date picker's initial year, month and day.
		c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);


		serUserId = PrefUtils.getFromPrefs(this.getActivity(), "__USERIDServer__", null);

		String lan = PrefUtils.getFromPrefs(this.getActivity(), "COMPATITION", null);
		// Sent with the create request as the Authorization header value "Token " followed by this
		// token.
		token = PrefUtils.getFromPrefs(this.getActivity(), "PRIVACY", null);

		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@lan"+lan);
		// Maps the preference language code to the value sent as "lang": "hi" gives "2", "es"
		// gives "3", and anything else gives "1".
		if(lan.equals("hi")){
			slanguage="2";
				}else if(lan.equals("es"))
		{
			slanguage="3";
		}else{
			slanguage="1";
		}
		radioGroupId = (RadioGroup) view.findViewById(R.id.radioGenderGroup);
		radio_male = view.findViewById(R.id.radio_male);
		radio_female  = view.findViewById(R.id.radio_female);
		radio_other  = view.findViewById(R.id.radio_other);
		Button addbtn = (Button) view.findViewById(R.id.btnmember);
		edFirstName = (EditText) view.findViewById(R.id.edFirstName);
		eddob = (TextView) view.findViewById(R.id.eddob);
		edage = (EditText) view.findViewById(R.id.edage);
		edheight = (EditText) view.findViewById(R.id.edheight);
		edweight = (EditText) view.findViewById(R.id.edweight);
		edbp = (EditText) view.findViewById(R.id.edbp);
		edbmi = (EditText) view.findViewById(R.id.edbmi);
		edinsurance = (EditText) view.findViewById(R.id.edinsurance);
		edpolicy = (EditText) view.findViewById(R.id.edpolicy);
		edpno = (EditText) view.findViewById(R.id.edpno);
		edpperiod = (EditText) view.findViewById(R.id.edpperiod);
		edallergy = (EditText) view.findViewById(R.id.edallergy);
		edblood = (EditText) view.findViewById(R.id.edblood);
		edpcp = (EditText) view.findViewById(R.id.edpcp);
		edAbout = (EditText) view.findViewById(R.id.edAbout);
		dprofile=(ImageView)view.findViewById(R.id.dprofile);


		dprofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent editProfileIntent = new Intent(getActivity(),
						ImageChangeProfileNO.class);
				// The result arrives in onActivityResult, which stores the picked file path.
				startActivityForResult(editProfileIntent,PICK_IMAGE_REQUEST);
			}
		});
		eddob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				DatePickerDialog d = new DatePickerDialog(member.this.getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view,
												  final int year, final int month, final int day) {
								try {

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
									// DatePicker months are zero-based, so 1 is added. Parsing and
									// reformatting then pads the parts to two digits, so month
									// index 2 and day 5 end in "-03-05".
									String myDate = year + "-" + (month + 1) + "-" + day;
									Date date = dateFormat.parse(myDate);
									eddob.setText(dateFormat.format(date));
									// The zero-based month is passed unchanged, which matches
									// Calendar.set inside getAge. Any exception in this block
									// leaves both fields as they were.
									getAge(year, month, day);

								} catch (Exception e) {
								}
							}
						}, year, month, day);
				d.show();
			}
		});

		addbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checked button's label is mapped so that "Male" becomes "M", "Female"
				// becomes "F", and any other label becomes "o".
				int selectedId = radioGroupId.getCheckedRadioButtonId();
				radioGenderButton = (RadioButton) view.findViewById(selectedId);
				gendr=radioGenderButton.getText().toString();
				if(gendr.equals("Male"))
					gendr ="M";
				else if (gendr.equals("Female"))
					gendr ="F";
				else
				gendr ="o";
				// The trimmed name must start with a letter followed by at least two letters,
				// digits, spaces or hyphens. So "Ali" and "Jo-1" pass while "Al" and "1Ali" fail.
				// The untrimmed text is what gets uploaded.
				if (edFirstName.getText().toString().equals("") || !edFirstName.getText().toString().trim().matches("^[a-zA-Z][a-zA-Z0-9 -]{2,}$")) {
					Toast.makeText(member.this.getActivity(), R.string.NNreq, Toast.LENGTH_SHORT).show();

				} else {
					// filePath is read at click time, so a photo picked before the click is
					// included in the upload.
					new UploadFileToServer(filePath).execute();
				}
			}
		});
		return view;
	}


	/**
	 * Computes whole years from the birth date to today and writes them into the age field. The
	 * year difference drops by one when today's month, or today's day within the same month, comes
	 * before the birthday. For example, a birthday on day 20 of the current month, with today on
	 * day 10 and a 30-year difference, gives 29.
	 */
	private String getAge(int year, int month, int day){
		Calendar dob = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		dob.set(year, month, day);
		int age = today.get(Calendar.YEAR)-dob.get(Calendar.YEAR);

		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))){
			age--;
		}

		String ageS = String.valueOf(age);
		edage.setText(ageS);
		return ageS;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When an Image is picked
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
			// The picker activity returns the image's file path in the "editTextValue" extra, and
			// Picasso then previews that file in the profile image.
			filePath = data.getStringExtra("editTextValue");
			System.out.println("##$$$$$$$$$$$$$$$$$$$$$$$"+filePath);
			Picasso.with(this.getActivity()).load(new File(filePath)).into(dprofile);
		}
	}
	@Override
	public boolean onBackPressed() {

		// Returns false unconditionally; the fragment adds no back-press handling of its own.
		return false;
	}

	// Uploading the member data to server
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        String path;
        /**
         * Per-task status code; it stays 0 when the request throws, which sends onPostExecute to
         * the error branch.
         */
        int statusCode;
        /**
         * path comes from filePath when the button is pressed; a null path selects the form
         * without a picture part.
         */
        UploadFileToServer(final String path){
            this.path = path;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(member.this.getActivity());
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
			// updating progress bar value
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://backend.example:8084/api/member/create-member/");
			httppost.setHeader("Authorization", "Token "+token);
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// Turns bytes sent into a 0-100 value for the dialog; 1024 of 4096 bytes
						// publishes 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"+path);

				// member without photo
				if(path == null) {
					// Both branches send the same eighteen text fields in the same order.
					entity.addPart("name", new StringBody(edFirstName.getText().toString()));
					entity.addPart("userid", new StringBody(serUserId));
					entity.addPart("dob", new StringBody(eddob.getText().toString()));
					entity.addPart("age", new StringBody(edage.getText().toString()));
					entity.addPart("height", new StringBody(edheight.getText().toString()));
					entity.addPart("weight", new StringBody(edweight.getText().toString()));
					entity.addPart("bp", new StringBody(edbp.getText().toString()));
					entity.addPart("bmi", new StringBody(edbmi.getText().toString()));
					entity.addPart("insurance_company", new StringBody(edinsurance.getText().toString()));
					entity.addPart("policy_limit", new StringBody(edpolicy.getText().toString()));
					entity.addPart("policy_no", new StringBody(edpno.getText().toString()));
					entity.addPart("policy_period", new StringBody(edpperiod.getText().toString()));
					entity.addPart("allergies", new StringBody(edallergy.getText().toString()));
					entity.addPart("blood_type", new StringBody(edblood.getText().toString()));
					entity.addPart("pcp", new StringBody(edpcp.getText().toString()));
					entity.addPart("gender", new StringBody(gendr));
					entity.addPart("lang", new StringBody(slanguage));
					entity.addPart("desc", new StringBody(edAbout.getText().toString()));

				}else{

				// member with photo
				File sourceFile = new File(path);

				// Adding file data to http body
				entity.addPart("pic", new FileBody(sourceFile));

				// Same fields as the branch without a photo, added after the "pic" file part.
				entity.addPart("name", new StringBody( edFirstName.getText().toString()));
				entity.addPart("userid", new StringBody(serUserId));
				entity.addPart("dob", new StringBody(eddob.getText().toString()));
				entity.addPart("age", new StringBody(edage.getText().toString()));
				entity.addPart("height", new StringBody(edheight.getText().toString()));
				entity.addPart("weight", new StringBody(edweight.getText().toString()));
				entity.addPart("bp", new StringBody(edbp.getText().toString()));
				entity.addPart("bmi", new StringBody(edbmi.getText().toString()));
				entity.addPart("insurance_company", new StringBody(edinsurance.getText().toString()));
				entity.addPart("policy_limit", new StringBody(edpolicy.getText().toString()));
				entity.addPart("policy_no", new StringBody(edpno.getText().toString()));
				entity.addPart("policy_period", new StringBody(edpperiod.getText().toString()));
				entity.addPart("allergies", new StringBody(edallergy.getText().toString()));
				entity.addPart("blood_type", new StringBody(edblood.getText().toString()));
				entity.addPart("pcp", new StringBody(edpcp.getText().toString()));
				entity.addPart("gender", new StringBody(gendr));
				entity.addPart("lang", new StringBody(slanguage));
				entity.addPart("desc", new StringBody(edAbout.getText().toString()));
				}

				// Measured after all parts are added, so it covers the file and every field.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				statusCode = response.getStatusLine().getStatusCode();

				// Server response
				responseString = EntityUtils.toString(r_entity);
			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			} finally {
				// Runs after success or failure, so connections are released after every attempt.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "Response from server: " + result);
			progressDialog.dismiss();
			// Both 200 and 201 count as success. Any other code, including 0 after an exception,
			// shows the generic error and stays on this screen.
			if (statusCode == 200 || statusCode == 201) {
				Toast.makeText(member.this.getActivity(), R.string.memberadded, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(member.this.getActivity(), MainActivity.class));
			} else {
				Toast.makeText(member.this.getActivity(), R.string.ISE, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);

		}

	}
}
