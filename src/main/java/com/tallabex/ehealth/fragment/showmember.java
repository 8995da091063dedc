/*
 * Lists up to four members of the signed-in user in four fixed slots on one screen, and lets the
 * user edit, open or remove each one. onCreateView binds the slot views and reads the language
 * code, user id and token from preferences. onResume then starts a worker thread that GETs the
 * member list as a JSON array and posts the text back to the UI thread, where showMembers fills
 * one slot per array element and wires that slot's actions. Edit opens EditMembr with every member
 * field in a bundle, details swaps in DetailMember, and remove runs UploadFileToServer, which PUTs
 * to the member's delete path. The fields serUserId, token, slanguage and memberid are shared by
 * the fetch, the click listeners and both AsyncTasks.
 */
package com.tallabex.ehealth.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.activity.ActOpenDialog;
import com.tallabex.ehealth.activity.EditMembr;
import com.tallabex.ehealth.activity.MainActivity;
import com.tallabex.ehealth.commonutils.AndroidMultiPartEntity;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.commonutils.PrefManager;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also implements OnBackPressedListner. Its view fields come in groups of four, and
 * array index 0 through 3 fills the view numbered 1 through 4 in every group.
 */
public class showmember extends Fragment implements OnBackPressedListner {
    /**
     * nameN shows the capitalised member name. emailN shows the member's dob value, not an email
     * address, and is left untouched when dob is JSON null.
     */
    TextView name1,name2,name3,name4,email1,email2,email3,email4;
    /**
     * Tapping btdetailsN starts UploadFileToServer for that slot's memberid, which sends the
     * removal request.
     */
    TextView btdetails,btdetails2,btdetails3,btdetails4;
    /**
     * Tapping bteditN opens EditMembr with request code 1, so a RESULT_OK reply reaches
     * onActivityResult.
     */
    TextView btedit,btedit2,btedit3,btedit4;
    /**
     * Before data arrives, these rows open the member fragment. showMembers replaces that listener
     * with one that opens DetailMember for the rows it fills.
     */
    LinearLayout lldetails,lldetails2,lldetails3,lldetails4;
    /**
     * These wrappers are set INVISIBLE in onCreateView and made VISIBLE only for indices present
     * in the array. With two members, edel3 and edel4 stay hidden but still take their layout
     * space.
     */
    LinearLayout edel1,edel2,edel3,edel4;

    /**
     * setLocale skips the configuration update when asked for this code. Nothing reassigns it, so
     * each non-"en" code updates the configuration on every call.
     */
    String currentLanguage = "en";
    Locale myLocale;
    /**
     * Language number appended to every request URL: 2 for "hi", 3 for "es", and 1 for anything
     * else, including no saved code.
     */
    int slanguage;
    /**
     * Log tag used by the permission methods. It is taken from MainActivity's simple class name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Photo targets for Picasso. Each one keeps its layout image when the member's pic is JSON
     * null.
     */
    ImageView imv1,imv2,imv3,imv4;
    /*--------------------------------color change-----------------*/
    int colorSelected;
    /**
     * Both colors are read from the pref_color store in onCreateView. Color resource ids are the
     * defaults when nothing was saved under color_selected or color_light_selected.
     */
    int colorSelectedLight;
    SharedPreferences mSharedPreferences;
    /**
     * Name of the private preferences file that holds the color choices.
     */
    public static final String PREF_COLOR = "pref_color";
    SharedPreferences.Editor editor;
    /*-------------------------------------------------------------*/

    String serUserId,memberid,token;
    /**
     * A single dialog is shared by onPreExecute, onProgressUpdate and onPostExecute of
     * UploadFileToServer. Each new task overwrites it.
     */
    private ProgressDialog progressDialog;
    /**
     * Body length in bytes of the multipart entity, set just before the request runs. The progress
     * callback divides by it to get a percentage.
     */
    long totalSize = 0;
    /**
     * Holds the first-launch flag that decides whether showMembers opens ActOpenDialog once. It is
     * created in onCreateView, which runs before onResume triggers the fetch.
     */
    private PrefManager prefManager;

    /**
     * Inflates the layout, applies the saved language, binds all sixteen views plus the four
     * wrappers, installs placeholder row listeners and reads the credentials. The network load
     * itself waits for onResume.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_showmember, container, false);

        getActivity().setTitle(R.string.member);
        // Saved language code, or null when none was ever stored.
        String lan = PrefUtils.getFromPrefs(getActivity(),
                "COMPATITION", null);


        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@showmemberlan"+lan);
        // Must exist before showMembers runs, because slot 0 reads isFirstTimeLaunchMem on every
        // load.
        prefManager=new PrefManager(getActivity());

        // The literal is the receiver of equals, so a null lan is safe here. For example, lan "es"
        // gives 3 and null gives 1.
        if ("hi".equals(lan)){
           slanguage=2;
        }else if("es".equals(lan)){
          slanguage=3;
        }else{
            slanguage=1;
        }
        // setLocale calls lang.equals, so it is only invoked with a real code. A null lan leaves
        // the current configuration unchanged.
        if(lan != null) {
            setLocale(lan);
        }

        // The editor opened here is not used for writes anywhere in this class.
        mSharedPreferences = getActivity().getSharedPreferences(PREF_COLOR, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        colorSelected = mSharedPreferences.getInt("color_selected", R.color.colortoolbar);
        colorSelectedLight = mSharedPreferences.getInt("color_light_selected", R.color.black);

        btedit = (TextView)view.findViewById(R.id.btedit);
        btedit2 = (TextView)view.findViewById(R.id.btedit2);
        btedit3 = (TextView)view.findViewById(R.id.btedit3);
        btedit4 = (TextView)view.findViewById(R.id.btedit4);

        btdetails = (TextView)view.findViewById(R.id.btdetails);
        btdetails2 = (TextView)view.findViewById(R.id.btdetails2);
        btdetails3 = (TextView)view.findViewById(R.id.btdetails3);
        btdetails4 = (TextView)view.findViewById(R.id.btdetails4);

        name1 = (TextView)view.findViewById(R.id.name1);
        name2 = (TextView)view.findViewById(R.id.name2);
        name3 = (TextView)view.findViewById(R.id.name3);
        name4 = (TextView)view.findViewById(R.id.name4);

        email1 = (TextView)view.findViewById(R.id.email1);
        email2 = (TextView)view.findViewById(R.id.email2);
        email3 = (TextView)view.findViewById(R.id.email3);
        email4 = (TextView)view.findViewById(R.id.email4);

        imv1 = (ImageView)view.findViewById(R.id.imv1);
        imv2 = (ImageView)view.findViewById(R.id.imv2);
        imv3 = (ImageView)view.findViewById(R.id.imv3);
        imv4 = (ImageView)view.findViewById(R.id.imv4);

        lldetails = (LinearLayout)view.findViewById(R.id.lldetails);
        lldetails2 = (LinearLayout)view.findViewById(R.id.lldetails2);
        lldetails3 = (LinearLayout)view.findViewById(R.id.lldetails3);
        lldetails4 = (LinearLayout)view.findViewById(R.id.lldetails4);

        edel1 = (LinearLayout)view.findViewById(R.id.edel1);
        edel2 = (LinearLayout)view.findViewById(R.id.edel2);
        edel3 = (LinearLayout)view.findViewById(R.id.edel3);
        edel4 = (LinearLayout)view.findViewById(R.id.edel4);

        // Every slot starts hidden. An empty array leaves all four hidden, since showMembers only
        // reveals the indices it visits.
        edel1.setVisibility(LinearLayout.INVISIBLE);
        edel2.setVisibility(LinearLayout.INVISIBLE);
        edel3.setVisibility(LinearLayout.INVISIBLE);
        edel4.setVisibility(LinearLayout.INVISIBLE);

        // A view keeps only its latest click listener. Once showMembers fills slot 1 this listener
        // is replaced, so it only stays in effect for slots the array does not reach.
        lldetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment selectedFragment = new member();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                // replace swaps the whole contents_frame content. addToBackStack(null) lets the
                // back key return to this list, which resumes the fragment and reloads the
                // members.
                transaction.replace(R.id.contents_frame,selectedFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Same placeholder navigation for slot 2.
        lldetails2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment selectedFragment = new member();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.contents_frame,selectedFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Same placeholder navigation for slot 3.
        lldetails3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment selectedFragment = new member();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.contents_frame,selectedFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Same placeholder navigation for slot 4.
        lldetails4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment selectedFragment = new member();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.contents_frame,selectedFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Read once per view creation. fetchMembers and both AsyncTasks use these values, and a
        // missing entry yields null, which string concatenation writes into the URL as the text
        // "null".
        serUserId = PrefUtils.getFromPrefs(getActivity(),
                "__USERIDServer__", null);
        token= PrefUtils.getFromPrefs(getActivity(),
                "PRIVACY", null);

        return view;
    }

    /**
     * Reloads on every resume, so returning from EditMembr, ActOpenDialog or DetailMember shows
     * current data. showMembers rebinds all listeners on each load.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMembers();
    }
    private void loadMembers() {
        // Android forbids network I/O on the main thread, so the fetch runs on a plain thread. A
        // new thread is created on each resume, and overlapping loads are not cancelled.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    fetchMembers();
                } catch (IOException e) {
                    // A failed fetch is only logged. The slots keep whatever the previous load put
                    // there, or stay hidden on the first load.
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        thread.start();

    }

    /**
     * Runs on the worker thread: it GETs the member list, gathers the whole body as text, and only
     * then hands it to the UI thread. Connection or read failures are rethrown as IOException with
     * the original as the cause.
     */
    protected void fetchMembers() throws IOException {

        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {


            // Path is the server user id followed by the language number. For example, user id
            // "42" with Spanish selected ends in /members/42/3.
            URL url = new URL("https://members-api.example:8084/api/members/" + serUserId + "/"+slanguage);
            System.out.println("##############################################" + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            // The server expects the token after the word "Token" and a space in the Authorization
            // header.
            conn.setRequestProperty("Authorization", "Token " + token);

            // Load the results into a StringBuilder
            int read;
            // Reads in 1024-character chunks and appends only the count actually read. A
            // 2500-character body arrives as 1024, 1024 and 452 characters.
            char[] buff = new char[1024];
            // For a response status of 400 or more, getInputStream throws an IOException, so error
            // statuses end in the catch below rather than in showMembers.
            InputStream in = conn.getInputStream();
            // Decodes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(in);
            while ((read = reader.read(buff)) != -1) {
                json.append(buff, 0, read);
            }
        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            // Wrapping keeps the original exception as the cause for the log in loadMembers.
            throw new IOException("Error connecting to service", e);
        } finally {
            // Runs on both success and failure, releasing the connection before any UI work
            // starts.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // getActivity is null once the fragment has been detached while the request was running.
        // In that case the result is dropped instead of touching views that no longer exist.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Views may only be changed on the UI thread, so parsing and filling happen inside this
        // runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showMembers(json.toString());
                } catch (JSONException e) {
                    // Malformed JSON, or a missing key, stops the loop at that element. Slots
                    // filled before it stay filled.
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });
    }
    /**
     * Parses the body as a JSON array and fills slot i+1 from element i. Elements past index 3 are
     * parsed but match no branch, so at most four members appear. Every listener captures its own
     * element and reads fields only when clicked.
     */
    void showMembers(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);

        System.out.println(jsonArray);

        for (int i = 0; i < jsonArray.length(); i++) {

            // Declared final so the anonymous listeners below can capture this element.
            final JSONObject jsonObject = jsonArray.getJSONObject(i);

            // Fill one of the four member slots
            if (i==0){

                edel1.setVisibility(LinearLayout.VISIBLE);
                // Upper-cases only the first character, so "anna" becomes "Anna". A name must be
                // non-empty: substring(0, 1) on an empty string throws
                // StringIndexOutOfBoundsException, which is not a JSONException.
                String uname = jsonObject.getString("name").substring(0, 1).toUpperCase() + jsonObject.getString("name").substring(1);
                name1.setText(uname);

                // org.json returns JSON null as the text "null" from getString, so this test
                // detects a null dob. A missing dob key throws JSONException instead.
                if (!jsonObject.getString("dob").equals("null")){
                    email1.setText(jsonObject.getString("dob"));
                }
                // Picasso loads asynchronously. It shows progress_animation while loading and
                // dummy if the download fails, and the whole load is skipped when pic is JSON
                // null.
                if (!jsonObject.getString("pic").equals("null")){
                    Picasso.with(getActivity())
                            .load(jsonObject.getString("pic"))
                            .error(R.drawable.dummy)
                            .placeholder(R.drawable.progress_animation)
                            .into(imv1);
                }

                // Builds the bundle at click time from the captured element. If any listed key is
                // missing, the JSONException is printed and EditMembr does not open.
                btedit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Also stored in the shared field, which the next click or task may
                            // overwrite.
                            memberid=jsonObject.getString("memberid");
                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            bundle.putString("name", jsonObject.getString("name"));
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

                            Intent intent = new Intent(getActivity(), EditMembr.class);
                            intent.putExtras(bundle);
                            // Request code 1 is the only code onActivityResult acts on.
                            startActivityForResult(intent, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Replaces the placeholder listener from onCreateView. DetailMember receives just
                // the memberid as its argument.
                lldetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            Fragment selectedFragment = new DetailMember();
                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            selectedFragment.setArguments(bundle);
                            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.contents_frame,selectedFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The task constructor also writes memberid into the shared field that uploadFile
                // reads.
                btdetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            new UploadFileToServer(memberid).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                try {
                    // Only slot 0 runs this, on the first load where the flag is still set. The
                    // flag is cleared before the fields are read, so a missing key prints the
                    // error and the dialog is not tried again on later loads.
                    if (prefManager.isFirstTimeLaunchMem()) {
                        System.out.println("check1" + prefManager.isFirstTimeLaunchMem());
                        prefManager.setFirstTimeLaunchMem(false);
                        memberid=jsonObject.getString("memberid");
                        Bundle bundle = new Bundle();
                        bundle.putString("memberid", memberid);
                        bundle.putString("name", jsonObject.getString("name"));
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
                        bundle.putString("immunization",jsonObject.getString("immunization"));
                        bundle.putString("ideal",jsonObject.getString("ideal"));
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

                        // ActOpenDialog gets the same field set as EditMembr and the same request
                        // code 1. A RESULT_OK from it also restarts MainActivity.
                        Intent intent = new Intent(getActivity(), ActOpenDialog.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }else {
                        System.out.println("check11"+prefManager.isFirstTimeLaunchMem());
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (i==1){
                // Slot 2 repeats slot 1's filling and listeners, without the first-launch dialog.
                edel2.setVisibility(LinearLayout.VISIBLE);
                String uname = jsonObject.getString("name").substring(0, 1).toUpperCase() + jsonObject.getString("name").substring(1);
                name2.setText(uname);
                if (!jsonObject.getString("dob").equals("null")){
                    email2.setText(jsonObject.getString("dob"));
                }
                if (!jsonObject.getString("pic").equals("null")){
                    Picasso.with(getActivity())
                            .load(jsonObject.getString("pic"))
                            .error(R.drawable.dummy)
                            .placeholder(R.drawable.progress_animation)
                            .into(imv2);
                }

                // Edit for slot 2. It carries the same keys as slot 1, with immunization placed
                // before ideal, and bundle key order has no effect.
                btedit2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            memberid=jsonObject.getString("memberid");

                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            bundle.putString("name", jsonObject.getString("name"));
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
                            bundle.putString("immunization",jsonObject.getString("immunization"));
                            bundle.putString("ideal",jsonObject.getString("ideal"));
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

                            Intent intent = new Intent(getActivity(), EditMembr.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Details for slot 2 open DetailMember with this element's memberid.
                lldetails2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            Fragment selectedFragment = new DetailMember();
                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            selectedFragment.setArguments(bundle);
                            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.contents_frame,selectedFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Removal for slot 2.
                btdetails2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            new UploadFileToServer(memberid).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            else if (i==2){
                // Slot 3 follows the same pattern as slot 2.
                edel3.setVisibility(LinearLayout.VISIBLE);
                String uname = jsonObject.getString("name").substring(0, 1).toUpperCase() + jsonObject.getString("name").substring(1);
                name3.setText(uname);
                if (!jsonObject.getString("dob").equals("null")){
                    email3.setText(jsonObject.getString("dob"));
                }
                if (!jsonObject.getString("pic").equals("null")){
                    Picasso.with(getActivity())
                            .load(jsonObject.getString("pic"))
                            .error(R.drawable.dummy)
                            .placeholder(R.drawable.progress_animation)
                            .into(imv3);
                }

                // Edit for slot 3, with the full field set read at click time.
                btedit3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            memberid=jsonObject.getString("memberid");

                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            bundle.putString("name", jsonObject.getString("name"));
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
                            bundle.putString("immunization",jsonObject.getString("immunization"));
                            bundle.putString("ideal",jsonObject.getString("ideal"));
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

                            Intent intent = new Intent(getActivity(), EditMembr.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Details for slot 3.
                lldetails3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            Fragment selectedFragment = new DetailMember();
                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            selectedFragment.setArguments(bundle);
                            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.contents_frame,selectedFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Removal for slot 3.
                btdetails3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            new UploadFileToServer(memberid).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            else if (i==3){
                // Slot 4, the last slot any element can reach.
                edel4.setVisibility(LinearLayout.VISIBLE);
                String uname = jsonObject.getString("name").substring(0, 1).toUpperCase() + jsonObject.getString("name").substring(1);
                name4.setText(uname);
                if (!jsonObject.getString("dob").equals("null")){
                    email4.setText(jsonObject.getString("dob"));
                }
                if (!jsonObject.getString("pic").equals("null")){
                    Picasso.with(getActivity())
                            .load(jsonObject.getString("pic"))
                            .error(R.drawable.dummy)
                            .placeholder(R.drawable.progress_animation)
                            .into(imv4);
                }

                // Edit for slot 4.
                btedit4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            memberid=jsonObject.getString("memberid");

                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            bundle.putString("name", jsonObject.getString("name"));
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
                            bundle.putString("immunization",jsonObject.getString("immunization"));
                            bundle.putString("ideal",jsonObject.getString("ideal"));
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

                            Intent intent = new Intent(getActivity(), EditMembr.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Removal for slot 4. It is registered before the details listener here, and the
                // order has no effect.
                btdetails4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            new UploadFileToServer(memberid).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Details for slot 4.
                lldetails4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            memberid=jsonObject.getString("memberid");
                            Fragment selectedFragment = new DetailMember();
                            Bundle bundle = new Bundle();
                            bundle.putString("memberid", memberid);
                            selectedFragment.setArguments(bundle);
                            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.contents_frame,selectedFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        }
    }

    /**
     * Background task behind the btdetails buttons. It shows a horizontal progress dialog, PUTs a
     * two-part multipart body to the member's delete path, then shows a toast and restarts
     * MainActivity when the status is 200.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * Set only when a response arrives. It stays 0 if the request throws, which onPostExecute
         * treats as failure.
         */
        int statusCode;

        /**
         * Writes into the outer field rather than a task field, so uploadFile reads memberid from
         * the fragment.
         */
        UploadFileToServer(String memberid) {
            showmember.this.memberid = memberid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress runs from 0 to 100. Because the dialog cannot be cancelled, the screen is
            // blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.Pleasewait);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread for each publishProgress call from the entity listener.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating progress bar value
            progressDialog.setProgress(progress[0]);
        }
        @Override
        protected String doInBackground(Void... arg0) {
            // Runs on a background thread, and its return value is passed to onPostExecute.
            return uploadFile();
        }

        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            // Path is the memberid, then the language number, then a trailing slash. The token is
            // sent with the same "Token " prefix as the GET.
            HttpPut httpPut = new HttpPut("https://members-api.example:8084/api/member/delete/" + memberid + "/" + slanguage+"/");
            httpPut.setHeader("Authorization", "Token " +token);
            try {
                // The entity reports bytes written so far. The float cast avoids integer division,
                // so 512 of 2048 bytes gives 0.25 * 100 = 25.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // The body carries the server user id and the fixed text "Member".
                entity.addPart("userid", new StringBody(serUserId));
                entity.addPart("name", new StringBody("Member"));
                // Set before execute, and transferred only fires while execute writes the body, so
                // the division always sees the real length.
                totalSize = entity.getContentLength();
                httpPut.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httpPut);
                HttpEntity r_entity = response.getEntity();

                // The status is stored for onPostExecute before the body is read as text.
                statusCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(r_entity);
            } catch (ClientProtocolException e) {
                // Failures are returned as their toString text, and statusCode keeps its previous
                // value, which is 0 on a fresh task.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // A new client is created for each task, so its connection manager is shut down
                // each time, whether the call succeeded or failed.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        /**
         * Runs on the UI thread. Only status 200 counts as success, so a 204, for example, shows
         * the ISE toast and the list stays as it is.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("showmember:::", "Response from server: " + result);
            progressDialog.dismiss();
            if (statusCode == 200){
                Toast.makeText(getActivity(), R.string.delete, Toast.LENGTH_SHORT).show();
                // Restarting MainActivity rebuilds the screens, so the removed member no longer
                // appears.
                startActivity(new Intent(getActivity(),MainActivity.class));
            } else {
                Toast.makeText(getActivity(), R.string.ISE, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Changes the locale of this fragment's Resources configuration. onCreateView inflates the
     * layout and sets the title before calling it, so only resources loaded afterwards use the new
     * language.
     */
    public void setLocale(String lang) {

        if(!lang.equals(currentLanguage)) {
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
    }
    /**
     * Request code 1 comes from both EditMembr and ActOpenDialog. On RESULT_OK, MainActivity is
     * started again. Any other result does nothing here, and onResume reloads the list anyway.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                data.getStringExtra("ValueUpdated");

                Intent intent = new Intent(getActivity(), MainActivity.class);

                startActivity(intent);
            }
        }

    }

    /**
     * Always returns false for every back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Android passes empty arrays when a request is cancelled, hence the length check before index
     * 0. Only a granted first permission is logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
    /**
     * On API 23 and above, returns true only when write access is already held. Otherwise it
     * starts a request with code 1 and returns false at once, and the user's answer arrives later
     * through the permission callback. Below API 23, permissions are granted at install, so it
     * returns true.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    private void opendialog() {}

    /**
     * Task that sends a DELETE for the memberid with the language number and token. It shows a
     * loading dialog, then restarts MainActivity once the request finishes.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        /**
         * Stays null if constructing the dialog throws, and onPostExecute uses that null as its
         * signal to skip both dismiss and restart.
         */
        private ProgressDialog dialog;
        /**
         * Like UploadFileToServer, it writes the outer memberid that doInBackground reads.
         */
        public SendPostRequest(String memberid) {
            showmember.this.memberid = memberid;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Failures while creating or showing the dialog are printed and do not stop the task.
            try{
                dialog = new ProgressDialog(getActivity());
                this.dialog.setMessage("Loading...");
                this.dialog.setCancelable(false);
                this.dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... arg0) {


            try {
                // Same path shape as the delete PUT: memberid, then the language number, then a
                // trailing slash.
                URL url = new URL("https://members-api.example:8084/api/member/" + memberid + "/"+slanguage+"/");

                System.out.println("######################arrr########" + url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 seconds, so a request can take up to about 15 s to connect
                // and another 15 s per read.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("DELETE");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Token " + token);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Sends the request and returns the status, which is only printed. A status of 400
                // or more makes getInputStream below throw, and the catch returns that as text.
                int response = conn.getResponseCode();


                System.out.println("##############################" + response);
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer result = new StringBuffer("");
                // Only the first line of the body is kept. A body of two lines returns just the
                // first, and an empty body returns "".
                String line = br.readLine();
                if (line != null) {
                    result.append(line);
                }
                br.close();
                return result.toString();

            } catch (Exception e) {
                // Every failure becomes text starting with "Exception: ", which onPostExecute
                // handles the same way as a normal response.
                return "Exception: " + e.getMessage();
            }

        }
        @Override
        protected void onPostExecute(String result){
            System.out.println("##########ddddddddddd####################" + result);
            if(dialog!=null){
                dialog.dismiss();
                startActivity(new Intent(getActivity(),MainActivity.class));
            }
        }
    }

}
