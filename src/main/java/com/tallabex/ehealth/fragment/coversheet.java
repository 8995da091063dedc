/*
 * Shows one family member's cover sheet, fetched as JSON from a records web service: a member
 * picker, profile details and photo, a medical-condition summary, a pager of further panels and a
 * filterable history list. Every fetch follows the same path: a load method starts a background
 * thread, a fetch method builds the URL from shared fields and reads the whole response, and a
 * show method then parses that text on the UI thread and fills views. The member list is fetched
 * first. Selecting a member stores its id in membersendid and starts the four filter fetches, the
 * history fetch and the conditions fetch. Filter choices are kept in the stringm fields, which the
 * history request reads when Done or Clear is pressed.
 */
package com.tallabex.ehealth.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.activity.ChartExample;
import com.tallabex.ehealth.adapter.CustomPagerAdapter;
import com.tallabex.ehealth.adapter.Historyadapter;
import com.tallabex.ehealth.commonutils.ColorPrefUtil;
import com.tallabex.ehealth.commonutils.NonScrollListView;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.gallery.GalleryActivity;
import com.tallabex.ehealth.model.Historymodel;
import com.tallabex.ehealth.model.Model;
import com.tallabex.ehealth.model.ModelDate;
import com.tallabex.ehealth.model.ModelHos;
import com.tallabex.ehealth.model.ModelInj;
import com.tallabex.ehealth.model.ModelRec;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import me.srodrigo.androidhintspinner.HintAdapter;
import me.srodrigo.androidhintspinner.HintSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the UI thread and the fetch threads. A value written by a spinner
 * callback or the member listener is read later by whichever fetch thread next builds a URL.
 */
public class coversheet extends Fragment implements OnBackPressedListner{
    /**
     * Preferences file named by PREF_COLOR, read in onCreateView for the colour pair used on the
     * section headings.
     */
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Parallel lists filled in the same order by showMembers, so one spinner position indexes
     * both. For example, position 2 shows memberNames.get(2), and its id is
     * members.get(2).getId().
     */
    ArrayList<Model> members;
    /**
     * Per-row models for the four filters. The string lists declared below them (dates, hospitals,
     * recordTypes, injuries) are what the hint spinners actually show, with repeats removed.
     */
    ArrayList<ModelDate> dateModels;
    ArrayList<ModelHos> hospitalModels;
    ArrayList<ModelRec> recordModels;
    ArrayList<ModelInj> injuryModels;
    ArrayList<String> memberNames;
    ArrayList<String> dates;
    ArrayList<String> hospitals;
    ArrayList<String> recordTypes;
    ArrayList<String> injuries;
    /**
     * The account id and the token come from PrefUtils. membersendid and membersendname start from
     * the fragment arguments, and membersendid is replaced on every member selection.
     */
    String serUserId,membersendname,membersendid,token,membersendidnew;
    public static final String PREF_COLOR = "pref_color";

    /**
     * Each wrapper is created only when its filter's choices arrive, so it stays null until then;
     * the Clear handler checks for that.
     */
    private HintSpinner<String> dateHintSpinner;
    private HintSpinner<String> hosHintSpinner;
    private HintSpinner<String> recordHintSpinner;
    private HintSpinner<String> injuryHintSpinner;

    /**
     * Current filter values sent by fetchHistory, where empty text means nothing was chosen for
     * that filter. The spinner callbacks set them and only the Clear handler resets them.
     */
    String stringmdate="",stringmhos="",stringmrecord="",stringminjury="";
    ImageView ppic;
    ViewPager viewPager;
    TextView diaG,AstG,CanG,RenG,ThyG,EkgG,ImmG,ArtG,txdia,txco,txca,txre,txas,txthy,txab,txim;
    Spinner spinner,spinnerdate,spinnerhos,spinnerrecord,spinnerinjury;
    NonScrollListView listView;
    TextView edFirstName,edage,eddob,tvcdate;
    TabLayout tabLayout;
    /**
     * slanguage is the numeric language code put into every request, set to 1, 2 or 3 in
     * onCreateView. The two colour fields hold the stored heading colours.
     */
    int slanguage,colorSelected,colorSelectedLight;
    Locale myLocale;
    /**
     * Progress dialog that loadHistory replaces on each call. showHistory or the error paths
     * dismiss it.
     */
    private ProgressDialog dialog;

    TextView txla1,txla2,txla3,txla5,txla6,txla7;
    TextView doneF,clearF,tvcrec,tvcinj,tvchos;
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
    }
    /**
     * Inflates the layout, reads colour, account and language settings, binds every view field,
     * and then starts the member fetch, which drives the rest of the screen. The arguments Bundle
     * must carry memberid and membername; without an arguments Bundle the getString calls fail.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coversheet, container, false);

        mSharedPreferences = getActivity().getSharedPreferences(
                PREF_COLOR, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        // When nothing has been saved yet, the stored values default to the colour resource ids
        // themselves.
        colorSelected = mSharedPreferences.getInt("color_selected", R.color.colortoolbar);
        colorSelectedLight = mSharedPreferences.getInt("color_light_selected", R.color.black);
        serUserId= PrefUtils.getFromPrefs(getActivity(),"__USERIDServer__",null);
        // Token stored under PRIVACY. Every request sends it as an Authorization header made of
        // the word Token, a space and this value.
        token= PrefUtils.getFromPrefs(getActivity(),"PRIVACY",null);

        Bundle bundle = this.getArguments();
        membersendid = bundle.getString("memberid");
        membersendname = bundle.getString("membername");

        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout);
        ppic= (ImageView) rootView.findViewById(R.id.ppic);
        TextView tvhistory= (TextView) rootView.findViewById(R.id.tvhistory);
        TextView tvhealth= (TextView) rootView.findViewById(R.id.tvhealth);
        TextView tvmedical= (TextView) rootView.findViewById(R.id.tvmedical);
        txdia= (TextView) rootView.findViewById(R.id.txdia);
        txco= (TextView) rootView.findViewById(R.id.txco);
        txca= (TextView) rootView.findViewById(R.id.txca);
        txre= (TextView) rootView.findViewById(R.id.txre);
        txas= (TextView) rootView.findViewById(R.id.txas);
        txthy= (TextView) rootView.findViewById(R.id.txthy);
        txab= (TextView) rootView.findViewById(R.id.txab);
        txim= (TextView) rootView.findViewById(R.id.txim);
        txla1= (TextView) rootView.findViewById(R.id.txla1);
        txla2= (TextView) rootView.findViewById(R.id.txla2);
        txla3= (TextView) rootView.findViewById(R.id.txla3);
        txla5= (TextView) rootView.findViewById(R.id.txla5);
        txla6= (TextView) rootView.findViewById(R.id.txla6);
        txla7= (TextView) rootView.findViewById(R.id.txla7);
        diaG = (TextView) rootView.findViewById(R.id.diaG);
        ArtG = (TextView) rootView.findViewById(R.id.ArtG);
        CanG = (TextView) rootView.findViewById(R.id.CanG);
        RenG = (TextView) rootView.findViewById(R.id.RenG);
        AstG = (TextView) rootView.findViewById(R.id.AstG);
        ThyG = (TextView) rootView.findViewById(R.id.ThyG);
        EkgG = (TextView) rootView.findViewById(R.id.EkgG);
        ImmG = (TextView) rootView.findViewById(R.id.ImmG);
        doneF = (TextView) rootView.findViewById(R.id.doneF);
        clearF = (TextView) rootView.findViewById(R.id.clearF);
        tvcdate = (TextView) rootView.findViewById(R.id.tvcdate);
        tvchos = (TextView) rootView.findViewById(R.id.tvchos);
        tvcrec = (TextView) rootView.findViewById(R.id.tvcrec);
        tvcinj = (TextView) rootView.findViewById(R.id.tvcinj);
        listView=(NonScrollListView) rootView.findViewById(R.id.listView);

        spinner = (Spinner)rootView.findViewById(R.id.spinner);
        spinnerdate = (Spinner)rootView.findViewById(R.id.spinnerdate);
        spinnerhos = (Spinner)rootView.findViewById(R.id.spinnerhos);
        spinnerrecord = (Spinner)rootView.findViewById(R.id.spinnerrecord);
        spinnerinjury = (Spinner)rootView.findViewById(R.id.spinnerinjury);
        edFirstName= (TextView) rootView.findViewById(R.id.edFirstName);
        edage= (TextView) rootView.findViewById(R.id.edage);
        eddob= (TextView) rootView.findViewById(R.id.eddob);

        // The three section headings take the stored colour pair through ColorPrefUtil.
        ColorPrefUtil.changeTextColorOfSingleView(getActivity(),tvhistory,colorSelected, colorSelectedLight);
        ColorPrefUtil.changeTextColorOfSingleView(getActivity(),tvhealth,colorSelected, colorSelectedLight);
        ColorPrefUtil.changeTextColorOfSingleView(getActivity(),tvmedical,colorSelected, colorSelectedLight);

        getActivity().setTitle(R.string.coversheet);
        // The language preference maps to slanguage: hi gives 2, es gives 3, and anything else,
        // including no saved value, gives 1. For example, es sets slanguage to 3 and also switches
        // the resource locale through setLocale below.
        String lan=PrefUtils.getFromPrefs(getActivity(),"COMPATITION",null);
        if ("hi".equals(lan)){
            slanguage=2;
        }else if ("es".equals(lan)){
            slanguage=3;
        }else {
            slanguage=1;
        }
        // setLocale calls equals on its argument, so it is reached only when a language was
        // stored.
        if (lan != null) {
            setLocale(lan);
        }
        // Started after every view field is bound, because the member result and everything it
        // triggers write to those views on the UI thread.
        loadMembers();
        doneF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // Reloads the history with whatever the four stringm fields hold at the moment
                   // of the tap.
                   loadHistory();
            }
        });
        clearF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filters are emptied before loadHistory starts its thread, so the request it
                // builds carries empty date, doctor, record type and injury values.
                stringmdate="";
                stringmhos="";
                stringmrecord="";
                stringminjury="";
               loadHistory();
                // the filters' spinners exist once their choices have loaded
                if (dateHintSpinner != null) dateHintSpinner.selectHint();
                if (hosHintSpinner != null) hosHintSpinner.selectHint();
                if (recordHintSpinner != null) recordHintSpinner.selectHint();
                if (injuryHintSpinner != null) injuryHintSpinner.selectHint();
                // The headings go back to colortoolbar, undoing the colorAccent highlight each
                // filter callback applies. Returning a spinner to its hint leaves the stringm
                // fields empty, because the callbacks skip the hint.
                tvcdate.setBackgroundColor(getResources().getColor(R.color.colortoolbar));
                tvchos.setBackgroundColor(getResources().getColor(R.color.colortoolbar));
                tvcrec.setBackgroundColor(getResources().getColor(R.color.colortoolbar));
                tvcinj.setBackgroundColor(getResources().getColor(R.color.colortoolbar));
            }
        });
        return rootView;
    }
    /**
     * Fixed at en in this class. A stored language of en therefore leaves the configuration as it
     * is, and any other code rewrites it.
     */
    String currentLanguage="en";
    /**
     * Puts the locale into the fragment's resource configuration, so later string lookups through
     * these resources use that language.
     */
    public void setLocale(String lang) {
        if (!lang.equals(currentLanguage)) {
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
    }
    /**
     * Walks every item and keeps the last position whose item equals myString; it returns 0 when
     * nothing matches. For example, items Ann, Bob, Ann with myString Ann give 2. A null myString
     * never matches, so it gives 0, the first member.
     */
    private int getIndex(Spinner spinner, String myString){
        int index=0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Runs fetchConditions off the UI thread. A network failure is only logged, and the summary
     * keeps its earlier text.
     */
    private void loadConditions() {
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchConditions();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        setUpThread.start();
    }
    /**
     * Sends a GET for the member's condition summary, reads the whole body, and hands the raw text
     * to showConditions on the UI thread.
     */
    protected void fetchConditions()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/medical-conditions/" + membersendid+"/lang="+slanguage + "/");

                // The path puts the member id and then lang= with slanguage. For member id 7 and
                // slanguage 2, it ends in /7/lang=2/.
                System.out.println("medical-conditions :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Reads the body 1024 chars at a time until read returns -1. Only the count actually
            // read is appended, so a short last chunk adds no stale chars. The reader uses the
            // platform's default charset.
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            // Wrapped and rethrown after logging, so the runnable in loadConditions logs it again
            // and stops. The finally block still disconnects first.
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // After a slow request the fragment may have been detached, so getActivity can return
        // null. The response is then dropped instead of touching views.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showConditions(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });


    }

    /**
     * Expects a JSON object holding a MEDICAL HISTORY array. Each entry rewrites the same eight
     * text views and replaces the eight chart listeners, so with several entries the last one is
     * what remains. An empty array leaves the views and listeners as they were.
     */
    void showConditions(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        JSONArray medicalHistory = jsonObject.getJSONArray("MEDICAL HISTORY");
        System.out.println(medicalHistory);
        for (int i = 0; i < medicalHistory.length(); i++) {
            // Declared final so the click listeners below can read this entry's memberid when they
            // are tapped later.
            final JSONObject historyEntry = medicalHistory.getJSONObject(i);
            // Field map: diabetes to txdia, artery_disease to txco, cancer to txca, renal to txre,
            // asthma to txas, thyroid to txthy, a_ekg to txab and immunization to txim. A missing
            // key throws JSONException, which the caller logs, and the views after it stay unset.
            txdia.setText(historyEntry.getString("diabetes"));
            txco.setText(historyEntry.getString("artery_disease"));
            txca.setText(historyEntry.getString("cancer"));
            txre.setText(historyEntry.getString("renal"));
            txas.setText(historyEntry.getString("asthma"));
            txthy.setText(historyEntry.getString("thyroid"));
            txab.setText(historyEntry.getString("a_ekg"));
            txim.setText(historyEntry.getString("immunization"));
            // Each chart button opens ChartExample with this entry's memberid and a condition key
            // equal to the JSON field shown beside it. If reading memberid throws, the condition
            // is not put either, and the activity starts with an empty bundle.
            diaG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","diabetes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern as the diabetes button, with condition artery_disease.
            ArtG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","artery_disease");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern, with condition cancer.
            CanG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","cancer");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern, with condition renal.
            RenG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","renal");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern, with condition asthma.
            AstG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","asthma");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern, with condition thyroid.
            ThyG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","thyroid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern, with condition a_ekg, matching the text shown in txab.
            EkgG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","a_ekg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Same pattern, with condition immunization.
            ImmG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("memberid",historyEntry.getString("memberid"));
                        bundle.putString("condition","immunization");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ChartExample.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }



    }
    /**
     * Shows a dialog that the user cannot cancel, then fetches the filtered history on a
     * background thread. showHistory, a JSON error or a network failure dismisses the dialog.
     */
    private void loadHistory() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.Pleasewait);
        dialog.setCancelable(false);
        dialog.show();
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchHistory();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    // Dismissed here after a network failure so the dialog does not stay on
                    // screen. This line runs on the fetch thread.
                    dialog.dismiss();
                    return;
                }
            }
        });
        setUpThread.start();
    }
    /**
     * Builds the filtered search request from the account, language, member id and the four filter
     * fields, then posts the body to showHistory.
     */
    protected void fetchHistory()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        // URLEncoder.encode throws on null, so any filter field that became null is turned back
        // into empty text before the URL is built.
        if(stringmdate==null){
            stringmdate="";
        }
        if(stringmhos==null){
            stringmhos="";
        }
        if(stringmrecord==null){
            stringmrecord="";
        }
        if(stringminjury==null){
            stringminjury="";
        }
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/cover-search/?userid=" + serUserId +"&lang="+slanguage+"&memberid=" + membersendid+"&date="+stringmdate  + "&doctor="+URLEncoder.encode(stringmhos, "UTF-8")  + "&type_of_record="+URLEncoder.encode(stringmrecord, "UTF-8")  + "&injury="+URLEncoder.encode(stringminjury, "UTF-8") );
            // The date value goes into the query as it is, while doctor, record type and injury
            // are URL-encoded as UTF-8. For example, a doctor value of Dr A Smith is sent as
            // Dr+A+Smith. An empty filter still appears as an empty parameter such as doctor=.
            System.out.println("cover-search :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // If the fragment was detached during the request, nothing is posted to the UI thread.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showHistory(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Adapter and backing list for the history view. showHistory clears and refills hisList on
     * each call and wraps it in a new adapter.
     */
    Historyadapter hisAdapter;
    ArrayList<Historymodel> hisList = new ArrayList<Historymodel>();
    /**
     * Expects a JSON array of rows holding date, doctor, treatment and type_of_record, each read
     * with getString. A missing key throws JSONException, which the posting runnable logs before
     * it dismisses the dialog.
     */
    void showHistory(String json) throws JSONException {
        hisList.clear();
        final JSONArray jsonArray = new JSONArray(json);
        System.out.println(jsonArray);
        // An empty result shows the no-records toast, then still installs an empty adapter and
        // dismisses the dialog.
        if (jsonArray.length() <= 0) {
            Toast.makeText(getActivity(), R.string.nrf, Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            final Historymodel historymodel=new Historymodel();
            String date=jsonObject.getString("date");
            String doctor=jsonObject.getString("doctor");
            String treatment=jsonObject.getString("treatment");
            String type_of_record=jsonObject.getString("type_of_record");
            // getString returns the text null for a JSON null, so a row is dropped only when all
            // four fields are null. For example, a row with a null date and a doctor name is kept
            // and shows null as its date.
            if (!date.equals("null") || !doctor.equals("null")|| !treatment.equals("null")|| !type_of_record.equals("null")){
                // The model's setters are filled this way: the date goes to name, the doctor to
                // url, the treatment to id and the record type to record.
                historymodel.setName(date);
                historymodel.setUrl(doctor);
                historymodel.setId(treatment);
                historymodel.setRecord(type_of_record);
                hisList.add(historymodel);
            }
        }
        hisAdapter = new Historyadapter(getActivity(), R.layout.list_history, hisList);
        listView.setAdapter(hisAdapter);
        hisAdapter.notifyDataSetChanged();
        // Dismissed only after the new adapter is in place, so the dialog covers the whole
        // refresh.
        if (dialog != null) dialog.dismiss();

    }

    /**
     * Starts the member fetch, once per view creation. A failure is logged and leaves the member
     * spinner empty, so nothing else on the screen loads.
     */
    private void loadMembers() {
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchMembers();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        setUpThread.start();
    }
    /**
     * Sends a GET for the account's member list in the current language and posts the body to
     * showMembers.
     */
    protected void fetchMembers()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/members/" + serUserId +"/"+slanguage);
            // The path is members, then the account id, then slanguage. For account 42 with
            // slanguage 1, it ends in /members/42/1.
            System.out.println("members :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showMembers(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });
    }

    /**
     * Builds the member spinner from a JSON array of objects with name, memberid, pic, dob and
     * age, then preselects the member named in the arguments. The selection listener is where the
     * rest of the screen gets loaded.
     */
    void showMembers(String json) throws JSONException {
        members = new ArrayList<Model>();
        memberNames = new ArrayList<String>();
        final JSONArray jsonArray = new JSONArray(json);
        System.out.println(jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final Model model=new Model();
            model.setName(jsonObject.getString("name"));
            model.setId(jsonObject.getString("memberid"));
            model.setPic(jsonObject.getString("pic"));
            model.setDob(jsonObject.getString("dob"));
            model.setAge(jsonObject.getString("age"));
            members.add(model);
            memberNames.add(jsonObject.getString("name"));
        }

        // memberNames is the adapter's data, in the same order as members, so a spinner position
        // maps straight to a model.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item1, memberNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinner.setAdapter(adapter);
        // Matches the member by display name, not by id. With duplicate names the last match is
        // chosen, and with no match the first member is.
        spinner.setSelection(getIndex(spinner, membersendname));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                membersendid = members.get(position).getId();
                loadDateFilter();
                loadHospitalFilter();
                loadRecordFilter();
                loadInjuryFilter();
                loadHistory();
                loadConditions();
                // A new CustomPagerAdapter is given the member id, language and token, and the
                // tabs are rebuilt from it for this member.
                viewPager.setAdapter(new CustomPagerAdapter(getActivity(),membersendid,slanguage,token));
                tabLayout.setupWithViewPager(viewPager, true);

                // Same null-text convention as the history rows: dob and age are written only when
                // their text is not null.
                String string=members.get(position).getDob();
                if (!string.equals("null")){
                    eddob.setText(members.get(position).getDob());
                }
                String stringA=members.get(position).getAge();
                if (!stringA.equals("null")){
                    edage.setText(members.get(position).getAge());
                }

                edFirstName.setText(members.get(position).getName());
                String stringP=members.get(position).getPic();
                // With a picture, Picasso loads it scaled to 100 by 140, and a tap opens
                // GalleryActivity with a one-item list at position 0. Without one, the placeholder
                // drawable is loaded at the same size.
                if (!stringP.equals("null")) {
                    if (members.get(position).getPic() != null) {
                        Picasso.with(getActivity()).load(members.get(position).getPic()).resize(100, 140).into(ppic);
                    }
                    ppic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> imagesPathList = new ArrayList<String>();
                            String image_list = members.get(position).getPic();
                            imagesPathList.add(image_list);
                            Intent intent = new Intent(getActivity(), GalleryActivity.class);
                            intent.putExtra("position", 0);
                            intent.putStringArrayListExtra("image_list", imagesPathList);
                            startActivity(intent);
                        }
                    });
                }else{
                    Picasso.with(getActivity()).load(R.drawable.dummy).resize(100, 140).into(ppic);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Each of the four filter loaders follows this pattern. A background thread runs the fetch,
     * and a network failure is only logged, leaving that spinner without choices.
     */
    private void loadDateFilter() {
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchDateFilter();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        setUpThread.start();
    }

    /**
     * Requests the search with no filters for the current member, and its rows supply the date
     * choices. The hospital, record and injury fetches send the same request and each keep one
     * field.
     */
    protected void fetchDateFilter()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/cover-search/?userid=" + serUserId +"&lang="+slanguage+"&memberid="+membersendid);
            // The query carries only userid, lang and memberid, so the choices cover all of the
            // member's rows whatever filters are currently set.
            System.out.println("DATE:cover-search :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDateFilter(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });
    }

    /**
     * Collects the date of every row into dates with repeats removed, then wraps spinnerdate in a
     * HintSpinner that shows the default hint first.
     */
    void showDateFilter(String json) throws JSONException {
        dateModels = new ArrayList<ModelDate>();
        dates = new ArrayList<String>();
        final JSONArray jsonArray = new JSONArray(json);
        System.out.println(jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ModelDate model=new ModelDate();
            model.setDate(jsonObject.getString("date"));
            dateModels.add(model);
            dates.add(jsonObject.getString("date"));

            // Rebuilding a LinkedHashSet from the list on each pass keeps the first occurrence of
            // each value, in order. For example, values A, B, A end as A, B.
            Set<String> set = new LinkedHashSet<>();

            // On ajoute la liste a notre Set
            set.addAll(dates);

            // On efface la liste
            dates.clear();

            // On ajoute le Set a la liste
            dates.addAll(set);
        }
        // The callback fires only for real items, never for the hint. stringmdate then holds text
        // taken from the server, and the date heading turns colorAccent to show that this filter
        // is set.
        dateHintSpinner = new HintSpinner<>(
                spinnerdate,
                // Default layout - You don't need to pass in any layout id, just your hint text and
                // your list data
                new HintAdapter<>(getActivity(), R.string.default_spinner_hint, dates),
                new HintSpinner.Callback<String>() {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition) {
                        // Here you handle the on item selected event (this skips the hint selected event)
                        stringmdate=itemAtPosition;
                        tvcdate.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    }
                });
        // Show initial selection
        dateHintSpinner.init();
    }
    /**
     * Same thread pattern, for the doctor choices.
     */
    private void loadHospitalFilter() {
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchHospitalFilter();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        setUpThread.start();
    }
    /**
     * Same request with no filters as the date fetch; showHospitalFilter keeps only the doctor
     * field of each row.
     */
    protected void fetchHospitalFilter()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/cover-search/?userid=" + serUserId +"&lang="+slanguage+"&memberid="+membersendid);
            System.out.println("HOSPITAL:cover-search :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showHospitalFilter(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });
    }

    /**
     * Doctor values fill spinnerhos. The chosen one becomes stringmhos, which fetchHistory sends
     * as the doctor parameter.
     */
    void showHospitalFilter(String json) throws JSONException {
        hospitalModels = new ArrayList<ModelHos>();
        hospitals = new ArrayList<String>();
        final JSONArray jsonArray = new JSONArray(json);
        System.out.println(jsonArray);

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ModelHos model=new ModelHos();
            model.setDoctor(jsonObject.getString("doctor"));
            hospitalModels.add(model);
            hospitals.add(jsonObject.getString("doctor"));

            // Same order-keeping removal of repeats as for the dates.
            Set<String> set = new LinkedHashSet<>();

            // On ajoute la liste a notre Set
            set.addAll(hospitals);

            // On efface la liste
            hospitals.clear();

            // On ajoute le Set a la liste
            hospitals.addAll(set);
        }
        // A new wrapper is built for every member selection. Picking an item sets stringmhos and
        // highlights tvchos.
        hosHintSpinner = new HintSpinner<>(
                spinnerhos,
                // Default layout - You don't need to pass in any layout id, just your hint text and
                // your list data
                new HintAdapter<>(getActivity(), R.string.default_spinner_hint, hospitals),
                new HintSpinner.Callback<String>() {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition) {
                        // Here you handle the on item selected event (this skips the hint selected event)
                        stringmhos=itemAtPosition;
                        tvchos.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    }
                });
        // Show initial selection
        hosHintSpinner.init();
    }
    /**
     * Same thread pattern, for the record-type choices.
     */
    private void loadRecordFilter() {
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchRecordFilter();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        setUpThread.start();
    }
    /**
     * Same request with no filters; showRecordFilter keeps only type_of_record.
     */
    protected void fetchRecordFilter()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/cover-search/?userid=" + serUserId +"&lang="+slanguage+"&memberid="+membersendid);
            System.out.println("RECORD:cover-search :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showRecordFilter(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });
    }

    /**
     * Record types fill spinnerrecord. The chosen one becomes stringmrecord, which fetchHistory
     * sends as type_of_record.
     */
    void showRecordFilter(String json) throws JSONException {
        recordModels = new ArrayList<ModelRec>();
        recordTypes = new ArrayList<String>();
        final JSONArray jsonArray = new JSONArray(json);
        System.out.println(jsonArray);

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ModelRec model=new ModelRec();
            model.setType_of_record(jsonObject.getString("type_of_record"));
            recordModels.add(model);
            recordTypes.add(jsonObject.getString("type_of_record"));

            // Same order-keeping removal of repeats as for the dates.
            Set<String> set = new LinkedHashSet<>();

            // On ajoute la liste a notre Set
            set.addAll(recordTypes);

            // On efface la liste
            recordTypes.clear();

            // On ajoute le Set a la liste
            recordTypes.addAll(set);
        }
        recordHintSpinner = new HintSpinner<>(
                spinnerrecord,
                // Default layout - You don't need to pass in any layout id, just your hint text and
                // your list data
                new HintAdapter<>(getActivity(), R.string.default_spinner_hint, recordTypes),
                new HintSpinner.Callback<String>() {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition) {
                        // Here you handle the on item selected event (this skips the hint selected event)
                        stringmrecord=itemAtPosition;
                        tvcrec.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    }
                });
        // Show initial selection
        recordHintSpinner.init();
    }

    /**
     * Same thread pattern, for the injury choices.
     */
    private void loadInjuryFilter() {
        final Thread setUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchInjuryFilter();
                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    return;
                }
            }
        });
        setUpThread.start();
    }
    /**
     * Same request with no filters; showInjuryFilter keeps only the injury field.
     */
    protected void fetchInjuryFilter()throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            // Connect to the web service
            URL url = new URL("https://records.example:8084/api/cover-search/?userid=" + serUserId +"&lang="+slanguage+"&memberid="+membersendid);
            System.out.println("INJURY:cover-search :"+url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Token " + token);
            // Read the JSON data into the StringBuilder
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showInjuryFilter(json.toString());
                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                }
            }
        });
    }

    /**
     * Injury values fill spinnerinjury. The chosen one becomes stringminjury, which fetchHistory
     * sends as the injury parameter.
     */
    void showInjuryFilter(String json) throws JSONException {
        injuryModels = new ArrayList<ModelInj>();
        injuries = new ArrayList<String>();
        final JSONArray jsonArray = new JSONArray(json);
        System.out.println(jsonArray);

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ModelInj model=new ModelInj();
            model.setInjury(jsonObject.getString("injury"));
            injuryModels.add(model);
            injuries.add(jsonObject.getString("injury"));

            // Same order-keeping removal of repeats as for the dates.
            Set<String> set = new LinkedHashSet<>();

            // On ajoute la liste a notre Set
            set.addAll(injuries);

            // On efface la liste
            injuries.clear();

            // On ajoute le Set a la liste
            injuries.addAll(set);
        }
        injuryHintSpinner = new HintSpinner<>(
                spinnerinjury,
                // Default layout - You don't need to pass in any layout id, just your hint text and
                // your list data
                new HintAdapter<>(getActivity(), R.string.default_spinner_hint, injuries),
                new HintSpinner.Callback<String>() {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition) {
                        // Here you handle the on item selected event (this skips the hint selected event)
                        stringminjury=itemAtPosition;
                        tvcinj.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    }
                });
        // Show initial selection
        injuryHintSpinner.init();
    }



    /**
     * Shows a short toast reading Selected followed by the given text.
     */
    private void showSelectedItem(String itemAtPosition) {
        Toast.makeText(getActivity(), "Selected " + itemAtPosition, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns false on every call and has no other effect.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
