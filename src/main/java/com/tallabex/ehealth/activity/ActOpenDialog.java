/*
 * Shows an edit form for one member's health profile, fills it from string intent extras, and
 * sends the edited values to the server as a multipart HTTP PUT. onCreate binds the views, copies
 * each extra into its field unless the extra is the literal text "null", and wires the listeners:
 * height and weight edits recompute BMI and its category, the date picker sets date of birth and
 * age, and the picture icon opens an image picker whose file path is kept in filePath. The save
 * button checks the name and date of birth, then turns gender and the condition checkboxes into
 * strings held in fields. It then starts UploadFileToServer, which reads those fields and the
 * views on a background thread, reports upload progress to a dialog, and on HTTP 200 returns
 * RESULT_OK and closes. SendPostRequest and getPostDataString send a smaller form-encoded PUT to
 * the same member resource.
 */
package com.tallabex.ehealth.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.commonutils.AndroidMultiPartEntity;
import com.tallabex.ehealth.commonutils.PrefManager;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.entitymime.MultipartEntity;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller must start this activity with a Bundle holding every string extra that onCreate
 * reads, because each one is compared with .equals. The back key only shows a toast, so the screen
 * closes through the cross icon or a successful save.
 */
public class ActOpenDialog extends AppCompatActivity {

    /**
     * Today's year, month and day from onCreate; the date-of-birth picker opens on this date.
     */
    int year,month,day;
    Calendar c;
    private RadioGroup radioGroupId;
    private RadioButton radioGenderButton,radio_male,radio_female,radio_other;
    private ProgressDialog progressDialog;
    /**
     * serUserId is sent as the userid part of each request. gendr holds the one-letter code (M, F
     * or o) that the save click sets and the upload task reads.
     */
    String serUserId,gendr;
    /**
     * Request code for the image picker; onActivityResult accepts a result only when it carries
     * this code.
     */
    private int PICK_IMAGE_REQUEST = 1;
    static int hour,min;
    TextView eddob;
    EditText edidealweight,edFirstName,edbmi,edweight,edallergy,edage,edinsurance,edpcpCNO,edothers,edAbout,edbmiCat,edheight,edbp,edpolicy,edpno,edpperiod,edpcp;
    Spinner edblood,lastimmune,spinnerTobType,spinnerSmoType,spinnerDietType,spinnerAlType;
    CheckBox ch,ch1,ch2,ch3,ch4,ch5,ch7,ch6;
    /**
     * The four lifestyle strings come from extras and are used only by checkboc. The ck fields are
     * set by the save click to a condition label or a single space, and slanguage is the numeric
     * language code placed in the upload URL.
     */
    String stralco,strsmo,strdie,ckarth,ckstr,ckthy, ckcan, ckhyp, ckdis, strtob, ckhri,slanguage;
    /**
     * filePath stays null until an image is picked, and null makes the upload leave out the
     * picture part. token follows "Token " in the Authorization header of both requests.
     */
    private String filePath = null,token;
    private PrefManager prefManager;
    SimpleDateFormat format;
    Time timeValue ;
    /**
     * Identifies the member being edited; it forms a path segment of both request URLs.
     */
    String memberid;
    ImageView dprofile,cross;
    private static final String TAG = MainActivity.class.getSimpleName();
    private MultipartEntity reqEntity;
    View viewother;
    /**
     * Byte length of the multipart body. It is set just before the request runs so that the
     * progress listener can turn bytes sent into a percentage.
     */
    long totalSize = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_open_dialog);
        prefManager = new PrefManager(this);
        prefManager.setFirstTimeLaunchMem(false);
        // Both values are read from preferences with null as the default, and both go into every
        // request this screen sends.
        serUserId = PrefUtils.getFromPrefs(ActOpenDialog.this, "__USERIDServer__", null);
        token = PrefUtils.getFromPrefs(ActOpenDialog.this, "PRIVACY", null);
        // The extras carry the member's current values, and the literal text "null" marks a value
        // the caller had none for. A field is filled only when its extra differs from that text.
        Bundle extras = getIntent().getExtras();
        memberid = extras.getString("memberid");
        // The date parts below set where the date picker opens; hour and min are read from the
        // same Calendar.
        c=Calendar.getInstance();
        hour=c.get(Calendar.HOUR_OF_DAY);
        min=c.get(Calendar.MINUTE);
        year=c.get(Calendar.YEAR);
        month=c.get(Calendar.MONTH);
        day=c.get(Calendar.DAY_OF_MONTH);
        serUserId = PrefUtils.getFromPrefs(ActOpenDialog.this, "__USERIDServer__", null);


        // Maps the stored language setting to the code the server expects: "hi" gives "2", "es"
        // gives "3", and any other value gives "1".
        String lan = PrefUtils.getFromPrefs(this, "COMPATITION", null);
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@lan"+lan);
        if (lan.equals("hi")) {
            slanguage = "2";
        } else if (lan.equals("es")) {
            slanguage = "3";
        } else {
            slanguage = "1";
        }

        // Checkbox roles, as the save and fill code uses them: ch heart, ch1 diabetes, ch2 cancer,
        // ch3 thyroid, ch4 hypertension, ch5 arthritis, ch6 other (free text), ch7 stroke.
        ch = (CheckBox) findViewById(R.id.checkBox);
        ch1=(CheckBox)findViewById(R.id.checkBox2);
        ch2=(CheckBox)findViewById(R.id.checkBox3);
        ch3 = (CheckBox) findViewById(R.id.checkBox4);
        ch4 = (CheckBox) findViewById(R.id.checkBox5);
        ch5 =(CheckBox)findViewById(R.id.checkBox6);
        ch6=(CheckBox)findViewById(R.id.checkBox7);
        ch7=(CheckBox)findViewById(R.id.checkBox8);
        edidealweight = (EditText) findViewById(R.id.edidealweight);

        lastimmune = (Spinner) findViewById(R.id.lastimmune);

        spinnerTobType = (Spinner) findViewById(R.id.spinnerTobType);
        spinnerSmoType = (Spinner) findViewById(R.id.spinnerSmoType);
        spinnerDietType = (Spinner) findViewById(R.id.spinnerDietType);
        spinnerAlType = (Spinner) findViewById(R.id.spinnerAlType);

        radioGroupId=(RadioGroup)findViewById(R.id.radioGenderGroup);
        radio_male=(RadioButton) findViewById(R.id.radio_male);
        radio_female=(RadioButton) findViewById(R.id.radio_female);
        radio_other=(RadioButton) findViewById(R.id.radio_other);
        /**
         * on Save button Click Method
         */
        Button button = (Button) findViewById(R.id.btnmember);
        edFirstName = (EditText) findViewById(R.id.edFirstName);
        edbmiCat = (EditText) findViewById(R.id.edbmiCat);
         edpcpCNO = (EditText) findViewById(R.id.edpcpCNO);
        edothers = (EditText) findViewById(R.id.edothers);
        viewother = findViewById(R.id.viewother);
        eddob= (TextView) findViewById(R.id.eddob);
        edage = (EditText) findViewById(R.id.edage);
        edheight = (EditText) findViewById(R.id.edheight);
        edweight = (EditText) findViewById(R.id.edweight);
        edbp = (EditText) findViewById(R.id.edbp);
        edbmi = (EditText) findViewById(R.id.edbmi);
        edinsurance = (EditText) findViewById(R.id.edinsurance);
        edpolicy = (EditText) findViewById(R.id.edpolicy);
        edpno = (EditText) findViewById(R.id.edpno);
        edpperiod = (EditText) findViewById(R.id.edpperiod);
        edallergy = (EditText) findViewById(R.id.edallergy);
        edblood=(Spinner)findViewById(R.id.edblood);
        edpcp = (EditText) findViewById(R.id.edpcp);
        edAbout = (EditText) findViewById(R.id.edAbout);
        dprofile = (ImageView) findViewById(R.id.dprofile);
        cross =(ImageView)findViewById(R.id.cross);
        // Closes without saving. This is the only exit besides a successful upload, because
        // onBackPressed does not close the screen.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker activity returns the chosen file's path in the "editTextValue" extra,
                // which onActivityResult reads.
                Intent intent = new Intent(ActOpenDialog.this, ImageChangeProfileNO.class);
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });
        eddob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's month is zero-based. It is shifted by one for the text and passed
                // unchanged to getAge, which works with Calendar's zero-based months.
                new DatePickerDialog(ActOpenDialog.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                        try {
                            // Parsing and formatting again pads single digits, so year Y, month
                            // index 2 and day 7 come out as Y-03-07.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = sdf.parse(selectedyear +
                                    "-" + (selectedmonth + 1) + "-" + selectedday);
                            String strdate = sdf.format(date);
                            eddob.setText(strdate);
                            // Picking a date also overwrites the age field, replacing any age that
                            // came from the extras.
                            getAge(selectedyear, selectedmonth, selectedday);
                        } catch (Exception e) {
                        }
                    }
                },
                        year,  month,  day).show();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked radio button's visible text decides the gender code sent with the
                // upload.
                int selectedId=radioGroupId.getCheckedRadioButtonId();
                radioGenderButton=(RadioButton) findViewById(selectedId);

                // Only the exact texts Male and Female map to M and F; any other text becomes o,
                // the same codes the form reads back from the "gender" extra.
                gendr= radioGenderButton.getText().toString();
                if(gendr.equals("Male")){
                    gendr="M";
                }else if(gendr.equals("Female")){
                    gendr="F";
                }else {
                    gendr = "o";
                }
                // The name must be at least three characters long, so an empty name fails the same
                // check. A failed check shows a toast and sends nothing.
                if (edFirstName.getText().toString().equals("")|| edFirstName.getText().toString().length() < 3) {
                    Toast.makeText(ActOpenDialog.this,R.string.Nreq, Toast.LENGTH_SHORT).show();

                }
                else if (TextUtils.isEmpty(eddob.getText().toString())) {
                    Toast.makeText(ActOpenDialog.this, "D-O-B is Required", Toast.LENGTH_SHORT).show();

                } else{
                // Each checked box becomes the same label that the fill code compares against, so
                // a saved condition ticks its box again when the form reopens. An unchecked box
                // becomes a single space, not an empty string.
                if (ch.isChecked()) {
                    ckhri = "Heart Related Issue";
                } else {
                    ckhri = " ";
                }
                if (ch1.isChecked()) {
                    ckdis = "Diabetes";
                } else {
                    ckdis = " ";
                }
                if (ch2.isChecked()) {
                    ckcan = "Cancer";
                } else {
                    ckcan = " ";
                }
                if (ch3.isChecked()) {
                    ckthy = "Thyroid";
                } else {
                    ckthy = " ";
                }
                if (ch4.isChecked()) {
                    ckhyp = "Hypertension";
                } else {
                    ckhyp = " ";
                }
                if (ch5.isChecked()) {
                    ckarth = "Arthritis";
                } else {
                    ckarth = " ";
                }
                if (ch7.isChecked()) {
                    ckstr = "Stroke";
                } else {
                    ckstr = " ";
                }
                System.out.println("@@@@@@@@@@@@@@@@@@@@@@"+filePath);
                // The path captured here is the one uploaded. A null path, when no image was
                // picked this time, sends the form without a picture part.
                new UploadFileToServer(filePath).execute();
                }
            }
        });
        // Each fill below applies only when the extra is not the text "null". Height and weight
        // are set before their text watchers are added later in onCreate, so filling them does not
        // recompute BMI.
        if(!extras.getString("name").equals("null")) {
            edFirstName.setText(extras.getString("name"));
        }
        if(!extras.getString("dob").equals("null")) {
            eddob.setText(extras.getString("dob"));
        }
        if(!extras.getString("age").equals("null")) {
            edage.setText(extras.getString("age"));
        }
        if(!extras.getString("height").equals("null")) {
            edheight.setText(extras.getString("height"));
        }
        if(!extras.getString("weight").equals("null")) {
            edweight.setText(extras.getString("weight"));
        }
        if(!extras.getString("bp").equals("null")) {
            edbp.setText(extras.getString("bp"));
        }
        if(!extras.getString("bmi").equals("null")) {
            edbmi.setText(extras.getString("bmi"));
        }
        if(!extras.getString("ideal").equals("null")) {
            edidealweight.setText(extras.getString("ideal"));
        }
        if(!extras.getString("insurance_company").equals("null")) {
            edinsurance.setText(extras.getString("insurance_company"));
        }
        if(!extras.getString("policy_limit").equals("null")) {
            edpolicy.setText(extras.getString("policy_limit"));
        }
        if(!extras.getString("policy_no").equals("null")) {
            edpno.setText(extras.getString("policy_no"));
        }
        if(!extras.getString("policy_period").equals("null")) {
            edpperiod.setText(extras.getString("policy_period"));
        }
        if(!extras.getString("allergies").equals("null")) {
            edallergy.setText(extras.getString("allergies"));
        }
        if(!extras.getString("pcp").equals("null")) {
            edpcp.setText(extras.getString("pcp"));
        }
        // Gender extras use the same one-letter codes the save click produces; any other value
        // leaves every radio button unchecked.
        if(extras.getString("gender").equals("F")) {
           radio_female.setChecked(true);
        }else if(extras.getString("gender").equals("M")) {
            radio_male.setChecked(true);
        }else if(extras.getString("gender").equals("o")) {
            radio_other.setChecked(true);
        }
        if(!extras.getString("desc").equals("null")) {
            edAbout.setText(extras.getString("desc"));
        }
        if(!extras.getString("bmi_category").equals("null")) {
            edbmiCat.setText(extras.getString("bmi_category"));
        }

        // Both "pcp" and "pcpn" fill the same field, and "pcpn" comes second, so its value wins
        // when both are present.
        if(!extras.getString("pcpn").equals("null")) {
            edpcp.setText(extras.getString("pcpn"));
        }
        if(!extras.getString("pcpcn").equals("null")) {
            edpcpCNO.setText(extras.getString("pcpcn"));
        }
        // A box is ticked only when the extra equals its exact label, as written by the save
        // click; a stored single space leaves it clear.
        if(!extras.getString("heart").equals("null")) {
        if(extras.getString("heart").equals("Heart Related Issue")) {
            ch.setChecked(true);
        }}
        if(!extras.getString("diabetes1").equals("null")) {
        if(extras.getString("diabetes1").equals("Diabetes")) {
            ch1.setChecked(true);
        }}
        if(!extras.getString("hypertension").equals("null")) {
            if(extras.getString("hypertension").equals("Hypertension")) {
            ch4.setChecked(true);
         }}
        if(!extras.getString("cancer1").equals("null")) {
        if(extras.getString("cancer1").equals("Cancer")) {
            ch2.setChecked(true);
        }}
        if(!extras.getString("stroke").equals("null")) {
        if(extras.getString("stroke").equals("Stroke")) {
            ch7.setChecked(true);
        }}
        if(!extras.getString("thyroid1").equals("null")) {
        if(extras.getString("thyroid1").equals("Thyroid")) {
            ch3.setChecked(true);
        }}
        if(!extras.getString("arthritis").equals("null")) {
        if(extras.getString("arthritis").equals("Arthritis")) {
            ch5.setChecked(true);
        }}
        // Free-text conditions tick the Other box and show its input and divider. An empty string
        // counts as absent here, as well as "null".
        if(!extras.getString("other").equals("null") && !TextUtils.isEmpty(extras.getString("other"))) {
            ch6.setChecked(true);
            edothers.setText(extras.getString("other"));
            edothers.setVisibility(View.VISIBLE);
            viewother.setVisibility(View.VISIBLE);
        }
        if(!extras.getString("fh").equals("null")) {

        }
        if(!extras.getString("pic").equals("null")) {
            // The picture extra is treated as an address Picasso can load into the profile image.
            Picasso.with(this).load(extras.getString("pic")).into(dprofile);
        }

        // Every keystroke in height or weight recomputes BMI and overwrites both the BMI and
        // category fields, including values that came from the extras.
        edheight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateBMI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edweight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateBMI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Unchecking Other also clears its text, so the upload then sends an empty "other" part
        // instead of stale text.
        ch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if(ch6.isChecked()){
                       edothers.setVisibility(View.VISIBLE);
                        viewother.setVisibility(View.VISIBLE);
                    }else{
                        edothers.setText("");
                        edothers.setVisibility(View.GONE);
                        viewother.setVisibility(View.GONE);
                    }
            }
        });
        // Each selection in the immunization and blood-type spinners is shown back as a toast with
        // the chosen text.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                this, R.array.immune_type, R.layout.simple_spinner_item1);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        lastimmune.setAdapter(adapter1);
        lastimmune.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String selectedItem = lastimmune.getSelectedItem().toString();
                        Toast.makeText(getApplicationContext(),selectedItem,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                this, R.array.blood_type, R.layout.simple_spinner_item1);
        adapter3.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        edblood.setAdapter(adapter3);
        edblood.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String selectedItem = edblood.getSelectedItem().toString();
                        Toast.makeText(getApplicationContext(),selectedItem,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );


        // The tobacco and smoking spinners share the tob_type array, so checkboc uses the same
        // positions for both.
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
                this, R.array.tob_type, R.layout.simple_spinner_item1);
        adapter4.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerTobType.setAdapter(adapter4);
        spinnerTobType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String selectedItem = spinnerTobType.getSelectedItem().toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(
                this, R.array.tob_type, R.layout.simple_spinner_item1);
        adapter5.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerSmoType.setAdapter(adapter5);
        spinnerSmoType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String selectedItem = spinnerSmoType.getSelectedItem().toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(
                this, R.array.diet_type, R.layout.simple_spinner_item1);
        adapter6.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerDietType.setAdapter(adapter6);
        spinnerDietType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String selectedItem = spinnerDietType.getSelectedItem().toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(
                this, R.array.Alcohol_type, R.layout.simple_spinner_item1);
        adapter7.setDropDownViewResource(R.layout.simple_spinner_dropdown_item1);
        spinnerAlType.setAdapter(adapter7);
        spinnerAlType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String selectedItem = spinnerAlType.getSelectedItem().toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
        // Lifestyle values are kept in fields and turned into spinner positions by checkboc below.
        stralco=extras.getString("alcohol");
        strsmo=extras.getString("sh");
        strdie=extras.getString("diet");
        strtob=extras.getString("tobacco_use");
        // Blood type and immunization are selected by finding the matching entry text in the
        // adapter, not by a fixed position.
        if(!extras.getString("blood_type").equals("null")) {
            if(extras.getString("blood_type")!=null) {
                int spinnerPosition = adapter3.getPosition(extras.getString("blood_type"));
                edblood.setSelection(spinnerPosition);
            }
        }
        if(!extras.getString("immunization").equals("null")) {
            if(extras.getString("immunization")!=null) {
                int spinnerPosition = adapter1.getPosition(extras.getString("immunization"));
                lastimmune.setSelection(spinnerPosition);
            }
        }
        // Must run after the adapters are set above, because setSelection picks from the adapter's
        // items.
        checkboc();
        // Called on every open; on API 23 and higher without write-storage permission, this shows
        // the system permission prompt.
        isStoragePermissionGranted();

    }
    /**
     * Maps stored lifestyle text to fixed spinner positions: tobacco and smoking Yes 0, No 1,
     * Former 2; alcohol Once a Day 0 up to Socially 4; diet Vegetarian 0 up to Atkins 4. A value
     * that matches nothing leaves the spinner's current selection.
     */
    private void checkboc() {
            if(!TextUtils.isEmpty(strtob)){
            if (strtob.equals("Yes")) {
                spinnerTobType.setSelection(0);
            }
            if (strtob.equals("No")) {
                spinnerTobType.setSelection(1);
            }
            if (strtob.equals("Former")) {
                spinnerTobType.setSelection(2);
            }
        }
            if(!TextUtils.isEmpty(strsmo)){
            if (strsmo.equals("Yes")) {
                spinnerSmoType.setSelection(0);
            }
            if (strsmo.equals("No")) {
                spinnerSmoType.setSelection(1);
            }
            if (strsmo.equals("Former")) {
                spinnerSmoType.setSelection(2);
            }
        }
            if(!TextUtils.isEmpty(stralco)){
            if (stralco.equals("Once a Day")) {
                spinnerAlType.setSelection(0);
            }
            if (stralco.equals("Once a Week")) {
                spinnerAlType.setSelection(1);
            }
            if (stralco.equals("Once a Month")) {
                spinnerAlType.setSelection(2);
            }
            if (stralco.equals("Occasionally")) {
                spinnerAlType.setSelection(3);
            }
            if (stralco.equals("Socially")) {
                spinnerAlType.setSelection(4);
            }
        }
            if(!TextUtils.isEmpty(strdie)){
            if (strdie.equals("Vegetarian")) {
                spinnerDietType.setSelection(0);
            }
            if (strdie.equals("Non-Vegetarian")) {
                spinnerDietType.setSelection(1);
            }
            if (strdie.equals("Vegan")) {
                spinnerDietType.setSelection(2);
            }
            if (strdie.equals("Ketogenic")) {
                spinnerDietType.setSelection(3);
            }
            if (strdie.equals("Atkins")) {
                spinnerDietType.setSelection(4);
            }
        }

    }
    /**
     * Height is taken in centimetres and weight in kilograms. For example, 170 and 65 give 1.7 m
     * and 65 / 2.89, about 22.5, which displayBMI labels normal.
     */
    private void calculateBMI() {
        String heightString = edheight.getText().toString();
        String weightString = edweight.getText().toString();
        //Checking whether EditText value is empty or not
        if (heightString!= null && !"".equals(heightString) && weightString!= null && !"".equals(weightString)) {
            //Converting EditText values to float and computing the BMI (height in cm)
            try {
                float heightValue = (Float.parseFloat(heightString))/100;
                float weightValue = Float.parseFloat(weightString);
                // Float division by a zero height gives Infinity or NaN instead of throwing, so
                // the check below keeps such values off the screen.
                float bmi = weightValue/(heightValue*heightValue);
                // A zero or negative height shows nothing and leaves the previous BMI in place.
                if (heightValue > 0) displayBMI(bmi);
            } catch (NumberFormatException e) {
                // a figure still being typed, such as ".", gives no BMI yet
            }
        }
    }

    /**
     * Each band includes its upper bound: exactly 25 is normal and exactly 30 is overweight.
     * Anything above 40 falls to obese class III, and so does NaN, because Float.compare orders
     * NaN above every number.
     */
    private void displayBMI(float bmi) {
        String bmiLabel = "";
        if (Float.compare(bmi, 15f) <= 0) {
            bmiLabel = getString(R.string.very_severely_underweight);
        } else if (Float.compare(bmi, 15f) > 0 && Float.compare(bmi, 16f) <= 0) {
            bmiLabel = getString(R.string.severely_underweight);
        } else if (Float.compare(bmi, 16f) > 0 && Float.compare(bmi, 18.5f) <= 0) {
            bmiLabel = getString(R.string.underweight);
        } else if (Float.compare(bmi, 18.5f) > 0 && Float.compare(bmi, 25f) <= 0) {
            bmiLabel = getString(R.string.normal);
        } else if (Float.compare(bmi, 25f) > 0 && Float.compare(bmi, 30f) <= 0) {
            bmiLabel = getString(R.string.overweight);
        } else if (Float.compare(bmi, 30f) > 0 && Float.compare(bmi, 35f) <= 0) {
            bmiLabel = getString(R.string.obese_class_i);
        } else if (Float.compare(bmi, 35f) > 0 && Float.compare(bmi, 40f) <= 0) {
            bmiLabel = getString(R.string.obese_class_ii);
        } else {
            bmiLabel = getString(R.string.obese_class_iii);
        }
        // The BMI is written unrounded, so the field shows every digit String.valueOf gives.
        edbmi.setText(String.valueOf(bmi));
        edbmiCat.setText(bmiLabel);
    }

    // Computes the age from the given birth date and shows it in the age field
    private String getAge(int _year, int _month, int _day) {

        // Both Calendars start at now; dob then takes the picked date, with month zero-based as
        // the picker delivers it.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.set(_year, _month, _day);
        // The year difference is lowered by one when this year's birthday is still ahead. Example:
        // born in month index 5, day 15 of year Y; on month index 2 of year Y+24, the result is 24
        // - 1 = 23.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            --age;
        }
        edage.setText(String.valueOf(age));
        return String.valueOf(age);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves filePath unchanged, so an earlier pick
        // still gets uploaded.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            filePath = data.getStringExtra("editTextValue");
            System.out.println("##$$$$$$$$$$$$$$$$$$$$$$$"+filePath);
            // Previews the picked local file right away; the server sees it only after the save
            // button starts the upload.
            Picasso.with(this).load(new File(filePath)).into(dprofile);
        }
    }
    /**
     * Uploading the file to server
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * The file path captured when the save was clicked; null selects the upload without a
         * picture.
         */
        String path;
        /**
         * Stays 0 when the request throws, and onPostExecute treats 0 like any other code that is
         * not 200.
         */
        int statusCode;
        UploadFileToServer(String path){
            this.path=path;
        }

        /**
         * The dialog goes into the outer progressDialog field so that onProgressUpdate and
         * onPostExecute can update and close it. It cannot be cancelled, which blocks the form
         * until the upload ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActOpenDialog.this);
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

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and reads the form's views and the fields the save click
            // set.
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            // Returns the response body, or the exception text when the request fails;
            // onPostExecute only logs it.
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();

            // Member id and language code form the path, so the server receives the values in the
            // language chosen in preferences.
            HttpPut httpput  = new HttpPut("https://app-backend.example:8084/api/member/"+memberid+"/"+ slanguage +"/");
            httpput.setHeader("Authorization",
                    "Token " +token);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent into a percentage of totalSize. For example,
                                // 5000 of 20000 bytes gives 0.25 × 100 = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                String image = path;
                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"+image);
                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@name: "+edFirstName.getText().toString());
                // Both branches send the same text parts. The only difference is the "pic" file
                // part, added first when a path exists.
                if(image==null){
                    entity.addPart("name", new StringBody(edFirstName.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("userid", new StringBody(serUserId));
                    entity.addPart("dob", new StringBody(eddob.getText().toString()));
                    entity.addPart("age", new StringBody(edage.getText().toString()));
                    entity.addPart("height", new StringBody(edheight.getText().toString()));
                    entity.addPart("weight", new StringBody(edweight.getText().toString()));
                    entity.addPart("bp", new StringBody(edbp.getText().toString()));
                    entity.addPart("bmi", new StringBody(edbmi.getText().toString()));
                    entity.addPart("insurance_company", new StringBody(edinsurance.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("policy_limit", new StringBody(edpolicy.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("policy_no", new StringBody(edpno.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("policy_period", new StringBody(edpperiod.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("allergies", new StringBody(edallergy.getText().toString(),Charset.forName("UTF-8")));
                    // Spinner values are sent as the visible entry text, which is also what the
                    // fill code searches for when the form is reopened.
                    entity.addPart("blood_type", new StringBody(edblood.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("immunization", new StringBody(lastimmune.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("ideal", new StringBody(edidealweight.getText().toString()));
                    entity.addPart("pcp", new StringBody(edpcp.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("gender", new StringBody(gendr));
                    entity.addPart("other", new StringBody(edothers.getText().toString(),Charset.forName("UTF-8")));

                    // These parts carry the label or single space set by the save click; they must
                    // be assigned before this task runs.
                    entity.addPart("arthritis", new StringBody(ckarth));
                    entity.addPart("thyroid1", new StringBody(ckthy));
                    entity.addPart("stroke", new StringBody(ckstr));
                    entity.addPart("cancer1", new StringBody(ckcan));
                    entity.addPart("hypertension", new StringBody(ckhyp));
                    entity.addPart("diabetes1", new StringBody(ckdis));
                    entity.addPart("heart", new StringBody(ckhri));
                    entity.addPart("pcpcn", new StringBody(edpcpCNO.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("pcpn", new StringBody(edpcp.getText().toString(),Charset.forName("UTF-8")));
                    // The "fh" part is always sent as an empty string.
                    entity.addPart("fh", new StringBody(""));
                    entity.addPart("diet",new StringBody(spinnerDietType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("alcohol", new StringBody(spinnerAlType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("sh",new StringBody(spinnerSmoType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("tobacco_use", new StringBody(spinnerTobType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("bmi_category",new StringBody(edbmiCat.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("desc", new StringBody(edAbout.getText().toString(),Charset.forName("UTF-8")));
                }else {
                    // The file is read from the path the image picker returned when the body is
                    // written.
                    File sourceFile = new File(image);
                    // Adding file data to http body
                    entity.addPart("pic", new FileBody(sourceFile));
                    entity.addPart("name", new StringBody(edFirstName.getText().toString(), Charset.forName("UTF-8")));
                    entity.addPart("userid", new StringBody(serUserId));
                    entity.addPart("dob", new StringBody(eddob.getText().toString()));
                    entity.addPart("age", new StringBody(edage.getText().toString()));
                    entity.addPart("height", new StringBody(edheight.getText().toString()));
                    entity.addPart("weight", new StringBody(edweight.getText().toString()));
                    entity.addPart("bp", new StringBody(edbp.getText().toString()));
                    entity.addPart("bmi", new StringBody(edbmi.getText().toString()));
                    entity.addPart("insurance_company", new StringBody(edinsurance.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("policy_limit", new StringBody(edpolicy.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("policy_no", new StringBody(edpno.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("policy_period", new StringBody(edpperiod.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("allergies", new StringBody(edallergy.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("blood_type", new StringBody(edblood.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("immunization", new StringBody(lastimmune.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("ideal", new StringBody(edidealweight.getText().toString()));
                    entity.addPart("pcp", new StringBody(edpcp.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("gender", new StringBody(gendr));
                    entity.addPart("other", new StringBody(edothers.getText().toString(),Charset.forName("UTF-8")));

                    entity.addPart("arthritis", new StringBody(ckarth));
                    entity.addPart("thyroid1", new StringBody(ckthy));
                    entity.addPart("stroke", new StringBody(ckstr));
                    entity.addPart("cancer1", new StringBody(ckcan));
                    entity.addPart("hypertension", new StringBody(ckhyp));
                    entity.addPart("diabetes1", new StringBody(ckdis));
                    entity.addPart("heart", new StringBody(ckhri));
                    entity.addPart("pcpcn", new StringBody(edpcpCNO.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("pcpn", new StringBody(edpcp.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("fh", new StringBody(""));
                    entity.addPart("diet",new StringBody(spinnerDietType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("alcohol", new StringBody(spinnerAlType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("sh",new StringBody(spinnerSmoType.getSelectedItem().toString(),Charset.forName("UTF-8")));
                    entity.addPart("tobacco_use", new StringBody(spinnerTobType.getSelectedItem().toString(),Charset.forName("UTF-8")));

                    entity.addPart("bmi_category",new StringBody(edbmiCat.getText().toString(),Charset.forName("UTF-8")));
                    entity.addPart("desc", new StringBody(edAbout.getText().toString(),Charset.forName("UTF-8")));
                }
                // Must be set before execute, because the progress listener divides by it while
                // the body is sent.
                totalSize = entity.getContentLength();
                httpput.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httpput);
                HttpEntity r_entity = response.getEntity();

                // The body is read whatever the status, but only the code decides success in
                // onPostExecute.
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = EntityUtils.toString(r_entity);
                }

            } catch (ClientProtocolException e) {
                // Protocol and I/O failures become the returned text and leave statusCode at 0.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Runs after success or failure and releases this client's connections; each
                // upload builds a new client.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // The response or error text is logged at error level whatever the outcome.
            Log.e(TAG, "Response from server: " + result);

            progressDialog.dismiss();
            super.onPostExecute(result);
            // Any code other than 200, including 0 after an exception, keeps the form open with
            // its entered values so the user can save again.
            if (statusCode != 200) {
                // nothing was saved: the form stays open
                Toast.makeText(ActOpenDialog.this, R.string.ISE, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ActOpenDialog.this,R.string.memberupdated,Toast.LENGTH_SHORT).show();
            // The caller receives RESULT_OK and the extra "ValueUpdated" set to "updated" before
            // this screen closes.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ValueUpdated","updated");
            setResult(RESULT_OK,resultIntent);
            finish();


        }

    }
    /**
     * Builds a form-encoded string, with keys and values URL-encoded as UTF-8 and joined by "&" in
     * the order the key iterator yields them. For example, name "A B" and age 30 give
     * name=A+B&age=30; an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Sends a smaller form-encoded PUT of the member fields and opens MainActivity when the reply
     * parses as a JSON object.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Unlike the upload dialog, this one is indeterminate and stored in the task
                // itself.
                dialog = new ProgressDialog(ActOpenDialog.this);
                dialog.setMessage("Loading...");
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        protected String doInBackground(String... arg0) {

            try {


                // This URL has no language segment, unlike the multipart upload.
                URL url = new URL("https://app-backend.example:8084/api/member/"+memberid+"/");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("name", edFirstName.getText().toString());
                postDataParams.put("userid", serUserId);
                postDataParams.put("dob", eddob.getText().toString());
                postDataParams.put("age", edage.getText().toString());
                postDataParams.put("height", edheight.getText().toString());
                postDataParams.put("weight", edweight.getText().toString());
                postDataParams.put("bp", edbp.getText().toString());
                postDataParams.put("bmi", edbmi.getText().toString());
                postDataParams.put("insurance_company", edinsurance.getText().toString());
                postDataParams.put("policy_limit", edpolicy.getText().toString());
                postDataParams.put("policy_no", edpno.getText().toString());
                postDataParams.put("policy_period", edpperiod.getText().toString());
                postDataParams.put("allergies", edallergy.getText().toString());
                postDataParams.put("blood_type", edblood.getSelectedItem().toString());
                postDataParams.put("pcp", edpcp.getText().toString());
                postDataParams.put("pic", "");
                // Gender goes out as the radio button's visible text, not the one-letter code.
                // radioGenderButton is set only by the save click, so this task relies on a save
                // click having run first.
                postDataParams.put("gender", radioGenderButton.getText().toString());
                postDataParams.put("desc", edAbout.getText().toString());

                Log.e("params",postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read limits are 15000 ms; a timeout ends in the exception
                // branch below.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Accept","*/*");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Authorization",
                        "Token " +token);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Statuses 200 and 201 return the body joined line by line with the line breaks
                // dropped; any other status returns just its number as text.
                int responseCode=conn.getResponseCode();

                if (responseCode == 200) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    while((line = in.readLine()) != null) {

                        sb.append(line);
                    }

                    in.close();
                    return sb.toString();

                }
                else if (responseCode == 201) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    while((line = in.readLine()) != null) {

                        sb.append(line);
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    // A bare number such as "500" is not a JSON object, so onPostExecute shows the
                    // error toast for it.
                    return String.valueOf(responseCode);
                }
            }
            catch(Exception e){
                // Any failure, from building the JSON to reading the reply, is returned as text
                // starting with "Exception: ".
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonObject= null;
            try {
                // Parsing decides success: only a reply that is a JSON object opens MainActivity,
                // and the rest, including status numbers and exception text, show the error toast.
                jsonObject = new JSONObject(result);
                System.out.println("#####################aa#########"+jsonObject);
                startActivity(new Intent(ActOpenDialog.this, MainActivity.class));

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ActOpenDialog.this, R.string.ISE, Toast.LENGTH_LONG).show();
            }
            // The dialog is closed on both paths; the null check covers the case where creating it
            // threw in onPreExecute.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, matching the single permission requested in
        // isStoragePermissionGranted; a denial is not logged.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
    /**
     * Returns true when write-storage access is already held, always true below API 23. Otherwise
     * it asks for the permission with request code 1 and returns false, and the user's answer
     * arrives later in onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");

            return true;
        }
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the form; it only asks the user to
        // fill it in.
        Toast.makeText(ActOpenDialog.this,"Please fill the form",Toast.LENGTH_LONG).show();
    }
}
