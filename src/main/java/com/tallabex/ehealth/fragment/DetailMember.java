/*
 * Shows one family member's health profile as a read-only screen. onCreateView reads the user id,
 * token and a language setting from preferences, binds and disables the input views, then calls
 * loadMember. loadMember runs fetchMember on a background thread; fetchMember sends an authorised
 * GET for the member's JSON array and posts the text to showMember on the UI thread. showMember
 * fills the fields, condition checkboxes, gender and photo, then wires the photo to a gallery and
 * the edit button to EditMembr. When an edit returns RESULT_OK, onActivityResult calls loadMember
 * again so the screen reflects the saved changes.
 */
package com.tallabex.ehealth.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.activity.EditMembr;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.gallery.GalleryActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.onemandan.materialtextview.MaterialTextView;

public class DetailMember extends Fragment implements OnBackPressedListner {

    private static final String TAG = MainActivity.class.getSimpleName();
    private int PICK_IMAGE_REQUEST = 1;
    Button btnmember;
    MaterialTextView edFirstName,eddob,edage,edheight,edweight,edbp,edbmi, edbmicat,edinsurance,edpolicy,edpno,edpcpno,edpperiod,edallergy,edblood,edpcp,edAbout,edother,
    lastimmune,edidealweight;
    Time timeValue;
    Calendar c;
    static int hour, min;
    int year, month, day;
    ImageView dprofile;
    SimpleDateFormat format;
    TextView spinnerTobType,spinnerSmoType,spinnerDietType,spinnerAlType;

    private RadioGroup radioGroupId;
    private RadioButton radio_male, radio_female, radio_other,radioGenderButton;
    LinearLayout llother;
    private String filePath = null;
    long totalSize = 0;
    String serUserId;
    String  slanguage;
    String memberid;
    String token;
    CheckBox ch, ch1,ch2,ch3,ch4,ch5,ch6,ch7;
    private ProgressDialog progressDialog;

    /**
     * The order matters: slanguage, token and memberid must be set before loadMember runs, because
     * fetchMember builds its URL and headers from them. Every view field must be bound before the
     * response arrives, because showMember writes to those views on the UI thread.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_member, container,
                false);

        getActivity().setTitle(R.string.detail);

        serUserId = PrefUtils.getFromPrefs(getActivity(), "__USERIDServer__",
                null);

        // The value stored under "PRIVACY" is sent unchanged in the Authorization header of every
        // member request.
        token = PrefUtils.getFromPrefs(getActivity(), "PRIVACY",null);

        // The "COMPATITION" preference picks the language number used in the URL path. A stored
        // "hi" gives "2", "es" gives "3", and any other value gives "1"; for example, a stored
        // "en" falls through to "1".
        String lan= PrefUtils.getFromPrefs(getActivity(), "COMPATITION",null);
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@lan"+lan);
        if(lan.equals("hi")) {
            slanguage = "2";
        }else if(lan.equals("es")) {
            slanguage = "3";
        }else {
            slanguage = "1";
        }

        // memberid comes from the fragment arguments under the key "memberid" and becomes a path
        // segment of the request. The caller must put it there before the view is created.
        memberid = getArguments().getString("memberid");

        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);


        serUserId = PrefUtils.getFromPrefs(getActivity(), "__USERIDServer__",
                null);

        radioGroupId = (RadioGroup) rootView.findViewById(R.id.radioGenderGroup);
        radio_male = (RadioButton)rootView.findViewById(R.id.radio_male);
        radio_female = (RadioButton)rootView.findViewById(R.id.radio_female);
        radio_other = (RadioButton)rootView.findViewById(R.id.radio_other);
        btnmember=(Button)rootView.findViewById(R.id.btnmember);
        edFirstName=(MaterialTextView)rootView.findViewById(R.id.edFirstName);
        eddob=(MaterialTextView)rootView.findViewById(R.id.eddob);
        edage=(MaterialTextView)rootView.findViewById(R.id.edage);
        edheight=(MaterialTextView)rootView.findViewById(R.id.edheight);
        edweight=(MaterialTextView)rootView.findViewById(R.id.edweight);
        edbp=(MaterialTextView)rootView.findViewById(R.id.edbp);
        edbmi=(MaterialTextView)rootView.findViewById(R.id.edbmi);
        edbmicat=(MaterialTextView)rootView.findViewById(R.id.edbmicat);
        edinsurance=(MaterialTextView)rootView.findViewById(R.id.edinsurance);
        edpolicy=(MaterialTextView)rootView.findViewById(R.id.edpolicy);
        edpno=(MaterialTextView)rootView.findViewById(R.id.edpno);
        edpcpno=(MaterialTextView)rootView.findViewById(R.id.edpcpno);
        edpperiod=(MaterialTextView)rootView.findViewById(R.id.edpperiod);
        edallergy=(MaterialTextView)rootView.findViewById(R.id.edallergy);
        edblood=(MaterialTextView)rootView.findViewById(R.id.edblood);
        edpcp=(MaterialTextView)rootView.findViewById(R.id.edpcp);
        edAbout=(MaterialTextView)rootView.findViewById(R.id.edAbout);
        edother=(MaterialTextView)rootView.findViewById(R.id.edother);
        lastimmune=(MaterialTextView)rootView.findViewById(R.id.lastimmune);
        edidealweight=(MaterialTextView)rootView.findViewById(R.id.edidealweight);
        llother=(LinearLayout)rootView.findViewById(R.id.llother);
        ch=(CheckBox)rootView.findViewById(R.id.checkBox);
        ch1=(CheckBox)rootView.findViewById(R.id.checkBox2);
        ch2=(CheckBox)rootView.findViewById(R.id.checkBox3);
        ch3=(CheckBox)rootView.findViewById(R.id.checkBox4);
        ch4=(CheckBox)rootView.findViewById(R.id.checkBox5);
        ch5=(CheckBox)rootView.findViewById(R.id.checkBox6);
        ch6=(CheckBox)rootView.findViewById(R.id.checkBox7);
        ch7=(CheckBox)rootView.findViewById(R.id.checkBox8);
        spinnerTobType= (TextView) rootView.findViewById(R.id.spinnerTobType);
        spinnerSmoType=(TextView)rootView.findViewById(R.id.spinnerSmoType);
        spinnerDietType=(TextView)rootView.findViewById(R.id.spinnerDietType);
        spinnerAlType=(TextView)rootView.findViewById(R.id.spinnerAlType);
        dprofile=(ImageView)rootView.findViewById(R.id.dprofile);

        // Disabling the radios and checkboxes makes them display-only. showMember can still set
        // their checked state from code, but the user cannot toggle them; changes are made in
        // EditMembr.
        radio_female.setEnabled(false);
        radio_male.setEnabled(false);
        radio_other.setEnabled(false);
        ch.setEnabled(false);
        ch1.setEnabled(false);
        ch2.setEnabled(false);
        ch3.setEnabled(false);
        ch4.setEnabled(false);
        ch5.setEnabled(false);
        ch6.setEnabled(false);
        ch7.setEnabled(false);
        // Called last, once every view reference is assigned, so that the background fetch cannot
        // reach showMember while a view field is still unset.
        loadMember();


        return rootView;
    }

    /**
     * Request code 1 matches the startActivityForResult call in the edit button listener. Only
     * RESULT_OK triggers a fresh fetch; a cancelled edit keeps the data already on screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                String value = data.getStringExtra("ValueUpdated");

                loadMember();

            }
        }
    }


    /**
     * HttpURLConnection cannot run on the Android main thread, so the fetch runs on a plain
     * Thread. An IOException is logged and the thread ends, leaving the views with whatever they
     * last showed.
     */
    private void loadMember() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    fetchMember();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and reads the whole response body into json before touching any
     * view. For example, memberid "42" with slanguage "1" requests .../api/member/42/1. A failure
     * is rethrown as IOException so loadMember can log it.
     */
    protected void fetchMember() throws IOException {
        final StringBuilder json = new StringBuilder();
        HttpURLConnection connection = null;

        try {

            final URL url = new URL("https://ehealth.example:8084/api/member/"+memberid+"/"+slanguage);
            System.out.println("##############################################"+url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept", "*/*");
            // The header value is the word Token, a space and the stored token, e.g. "Token abc"
            // for a stored "abc".
            connection.setRequestProperty("Authorization", "Token "+token);


            // Load the results into a StringBuilder
            int read;
            // The body is read in chunks of up to 1024 chars. Only the first read chars of each
            // chunk are appended, so a short final chunk never adds leftovers from the previous
            // fill. For example, a 2500-char body arrives as 1024, 1024 and 452.
            char[] buff = new char[1024];
            // getInputStream throws an IOException when the server answers with an HTTP error
            // status, so such responses go to the catch below rather than to the JSON parser. The
            // reader uses the platform default charset.
            InputStreamReader reader=new InputStreamReader(connection.getInputStream());
            while ((read = reader.read(buff)) != -1) {
                json.append(buff, 0, read);
            }
        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            // The exception is wrapped and rethrown so the caller sees the failure. The finally
            // block still disconnects on both the success path and the error path.
            throw new IOException("Error connecting to service", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // getActivity returns null once the fragment is detached, for example when the user leaves
        // the screen while the request is running. Returning here skips the UI update instead of
        // failing on a missing host.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Views may only be changed on the UI thread, so showMember is posted there. A parse
        // failure is logged and reported with a long toast using R.string.ISE.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    showMember(json.toString());

                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                    Toast.makeText(activity, R.string.ISE, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The response must be a JSON array of objects. Each object is applied to the same views in
     * turn, so with more than one object the last one decides what is shown and what the listeners
     * capture. getString throws JSONException for a missing key, which stops the remaining
     * assignments for that object.
     */
    void showMember(String json) throws JSONException {
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            final JSONObject jsonObject = arr.getJSONObject(i);
            // Extract the JSON
            if(!jsonObject.getString("name").equals("null")) {
                edFirstName.setContentText(jsonObject.getString("name"),null);
            }
            if(!jsonObject.getString("dob").equals("null")) {
                eddob.setContentText(jsonObject.getString("dob"),null);
            }
            if(!jsonObject.getString("age").equals("null")) {
              edage.setContentText(jsonObject.getString("age"),null);
            }
            if(!jsonObject.getString("height").equals("null")) {
              edheight.setContentText(jsonObject.getString("height"),null);
            }
            if(!jsonObject.getString("weight").equals("null")) {
                edweight.setContentText(jsonObject.getString("weight"),null);
            }
            if(!jsonObject.getString("bp").equals("null")) {
                edbp.setContentText(jsonObject.getString("bp"),null);
            }
            if(!jsonObject.getString("bmi").equals("null")) {
                edbmi.setContentText(jsonObject.getString("bmi"),null);
            }
            if(!jsonObject.getString("ideal").equals("null")) {
                edidealweight.setContentText(jsonObject.getString("ideal"),null);
            }
            if(!jsonObject.getString("insurance_company").equals("null")) {
                edinsurance.setContentText(jsonObject.getString("insurance_company"),null);
            }
            if(!jsonObject.getString("policy_limit").equals("null")) {
             edpolicy.setContentText(jsonObject.getString("policy_limit"),null);
            }
            if(!jsonObject.getString("policy_no").equals("null")) {
            edpno.setContentText(jsonObject.getString("policy_no"),null);
            }
            if(!jsonObject.getString("policy_period").equals("null")) {
              edpperiod.setContentText(jsonObject.getString("policy_period"),null);
            }
            if(!jsonObject.getString("allergies").equals("null")) {
                edallergy.setContentText(jsonObject.getString("allergies"),null);
            }
            if(!jsonObject.getString("blood_type").equals("null")) {
                edblood.setContentText(jsonObject.getString("blood_type"),null);
            }

            if(!jsonObject.getString("immunization").equals("null")) {
                lastimmune.setContentText(jsonObject.getString("immunization"),null);
            }



            if(!jsonObject.getString("pcp").equals("null")) {
             edpcp.setContentText(jsonObject.getString("pcp"),null);
            }
            if(!jsonObject.getString("desc").equals("null")) {
              edAbout.setContentText(jsonObject.getString("desc"),null);
            }
            // These four views are plain TextViews, so they take setText rather than
            // MaterialTextView.setContentText.
            if(!jsonObject.getString("alcohol").equals("null")) {
               spinnerAlType.setText(jsonObject.getString("alcohol"));
            }
            if(!jsonObject.getString("diet").equals("null")) {
                spinnerDietType.setText(jsonObject.getString("diet"));
            }
            jsonObject.getString("fh").equals("null");
            if(!jsonObject.getString("tobacco_use").equals("null")) {
                spinnerTobType.setText(jsonObject.getString("tobacco_use"));
            }
            if(!jsonObject.getString("sh").equals("null")) {
                spinnerSmoType.setText(jsonObject.getString("sh"));
            }
            if(!jsonObject.getString("bmi_category").equals("null")) {
            edbmicat.setContentText(jsonObject.getString("bmi_category"),null);
            }
            if(!jsonObject.getString("pcp").equals("null")) {
               edpcp.setContentText(jsonObject.getString("pcp"),null);
            }
            if(!jsonObject.getString("pcpcn").equals("null")) {
              edpcpno.setContentText(jsonObject.getString("pcpcn"),null);
            }
            // a reload after an edit shows only the conditions the member still has
            for (CheckBox condition : new CheckBox[]{ch, ch1, ch2, ch3, ch4, ch5, ch6, ch7}) {
                condition.setChecked(false);
            }
            // The other-condition row is hidden first and reopened further down only when "other"
            // holds non-empty text. This keeps it from staying visible after a reload that cleared
            // that value.
            llother.setVisibility(View.GONE);
            // Each condition needs an exact text match; for example, heart equal to "Heart Related
            // Issue" checks ch, while any other non-null text leaves it cleared. The pairs are
            // heart to ch, diabetes1 to ch1, cancer1 to ch2, thyroid1 to ch3, hypertension to ch4,
            // arthritis to ch5 and stroke to ch7.
            if (!jsonObject.getString("heart").equals("null")) {
                if (jsonObject.getString("heart").equals("Heart Related Issue")) {
                    ch.setChecked(true);
                }
            }
            if (!jsonObject.getString("diabetes1").equals("null")) {
                if(jsonObject.getString("diabetes1").equals("Diabetes")){
                    ch1.setChecked(true);
                }
            }
            if (!jsonObject.getString("hypertension").equals("null")) {
                if(jsonObject.getString("hypertension").equals("Hypertension")){
                    ch4.setChecked(true);
                }
            }
            if (!jsonObject.getString("cancer1").equals("null")) {
                if(jsonObject.getString("cancer1").equals("Cancer")){
                    ch2.setChecked(true);
                }
            }
            if (!jsonObject.getString("stroke").equals("null")) {
                if(jsonObject.getString("stroke").equals("Stroke")){
                    ch7.setChecked(true);
                }
            }
            if (!jsonObject.getString("thyroid1").equals("null")) {
                if(jsonObject.getString("thyroid1").equals("Thyroid")){
                    ch3.setChecked(true);
                }
            }
            if (!jsonObject.getString("arthritis").equals("null")) {
                if(jsonObject.getString("arthritis").equals("Arthritis")){
                    ch5.setChecked(true);
                }
            }
            // Unlike the other conditions, any non-empty text counts here. The text is shown in
            // edother and ticks ch6, while an empty string leaves ch6 clear and the row hidden.
            if (!jsonObject.getString("other").equals("null")) {
                if (!TextUtils.isEmpty(jsonObject.getString("other"))) {
                    ch6.setChecked(true);
                    edother.setContentText(jsonObject.getString("other"),null);
                    llother.setVisibility(View.VISIBLE);

                }
            }
            // Picasso fetches and decodes the image off the main thread, then sets it on dprofile.
            // A JSON null skips the load, so the layout's image stays.
            if(!jsonObject.getString("pic").equals("null")){

                Picasso.with(getActivity()).load(jsonObject.getString("pic")).into(dprofile);
            }
            // The listener keeps this jsonObject and reads "pic" at click time. It opens
            // GalleryActivity at position 0 with a one-item list; if the read throws, the trace is
            // printed and the gallery opens with an empty list.
            dprofile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    ArrayList<String> list = new ArrayList < String > ();
                    try {
                        list.add(jsonObject.getString("pic"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("position", 0 + 0);
                    intent.putStringArrayListExtra("image_list", list);
                    startActivity(intent);
                }
            });




            // Gender codes are matched exactly and case-sensitively: "F", "M" and lowercase "o".
            // Any other value checks none of the radios.
            if(jsonObject.getString("gender").equals("F")){
                radio_female.setChecked(true);
            }else if(jsonObject.getString("gender").equals("M")){
                radio_male.setChecked(true);
            }else if(jsonObject.getString("gender").equals("o")){
                radio_other.setChecked(true);
            }

            // The listener passes every field as a string to EditMembr, including the text "null"
            // for JSON nulls. memberid is taken from the response rather than the fragment
            // argument, and pcpn is passed although this screen never displays it. Request code 1
            // is what onActivityResult checks before reloading. A missing key prints the trace and
            // opens nothing.
            btnmember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("memberid",jsonObject.getString("memberid"));
                        bundle.putString("name",jsonObject.getString("name"));
                        bundle.putString("dob",jsonObject.getString("dob"));
                        bundle.putString("height",jsonObject.getString("height"));
                        bundle.putString("weight",jsonObject.getString("weight"));
                        bundle.putString("bp",jsonObject.getString("bp"));
                        bundle.putString("bmi",jsonObject.getString("bmi"));
                        bundle.putString("insurance_company",jsonObject.getString("insurance_company"));
                        bundle.putString("policy_limit",jsonObject.getString("policy_limit"));
                        bundle.putString("policy_no",jsonObject.getString("policy_no"));
                        bundle.putString("policy_period",jsonObject.getString("policy_period"));
                        bundle.putString("allergies",jsonObject.getString("allergies"));
                        bundle.putString("blood_type",jsonObject.getString("blood_type"));
                        bundle.putString("pcp",jsonObject.getString("pcp"));
                        bundle.putString("pic",jsonObject.getString("pic"));
                        bundle.putString("gender",jsonObject.getString("gender"));
                        bundle.putString("age",jsonObject.getString("age"));
                        bundle.putString("desc",jsonObject.getString("desc"));
                        bundle.putString("ideal",jsonObject.getString("ideal"));
                        bundle.putString("immunization",jsonObject.getString("immunization"));
                        bundle.putString("bmi_category",jsonObject.getString("bmi_category"));
                        bundle.putString("tobacco_use",jsonObject.getString("tobacco_use"));
                        bundle.putString("sh",jsonObject.getString("sh"));
                        bundle.putString("alcohol",jsonObject.getString("alcohol"));
                        bundle.putString("diet",jsonObject.getString("diet"));
                        bundle.putString("fh",jsonObject.getString("fh"));
                        bundle.putString("pcpn",jsonObject.getString("pcpn"));
                        bundle.putString("pcpcn",jsonObject.getString("pcpcn"));
                        bundle.putString("heart",jsonObject.getString("heart"));
                        bundle.putString("diabetes1",jsonObject.getString("diabetes1"));
                        bundle.putString("hypertension",jsonObject.getString("hypertension"));
                        bundle.putString("cancer1",jsonObject.getString("cancer1"));
                        bundle.putString("stroke",jsonObject.getString("stroke"));
                        bundle.putString("thyroid1",jsonObject.getString("thyroid1"));
                        bundle.putString("arthritis",jsonObject.getString("arthritis"));
                        bundle.putString("other",jsonObject.getString("other"));

                        Intent intent = new Intent(getActivity(),EditMembr.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Always returns false for the OnBackPressedListner callback; this fragment takes no action of
     * its own on back presses.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
