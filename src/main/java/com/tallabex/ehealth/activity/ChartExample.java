package com.tallabex.ehealth.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.commonutils.StaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Plots one bar per medical-history entry of the member that has a number in the given condition's field
public class ChartExample extends AppCompatActivity {
    String memberid, condition, token;
    int slanguage;
    LinearLayout chartBars;
    TextView chartEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        Bundle extras = getIntent().getExtras();
        memberid = extras.getString("memberid");
        condition = extras.getString("condition");
        token = PrefUtils.getFromPrefs(this, "PRIVACY", null);
        String lan = PrefUtils.getFromPrefs(this, "COMPATITION", null);
        if ("hi".equals(lan)) {
            slanguage = 2;
        } else if ("es".equals(lan)) {
            slanguage = 3;
        } else {
            slanguage = 1;
        }
        setTitle(condition);
        ((TextView) findViewById(R.id.chartTitle)).setText(condition);
        chartBars = (LinearLayout) findViewById(R.id.chartBars);
        chartEmpty = (TextView) findViewById(R.id.chartEmpty);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String json = StaticData.fetch("https://records.example:8084/api/medical-conditions/"
                            + memberid + "/lang=" + slanguage + "/", token);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showBars(json);
                            } catch (JSONException e) {
                                Log.e("ChartExample", "Error processing JSON", e);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.e("ChartExample", "Error connecting to service", e);
                }
            }
        }).start();
    }

    void showBars(String json) throws JSONException {
        JSONArray history = new JSONObject(json).getJSONArray("MEDICAL HISTORY");
        List<Double> values = new ArrayList<>();
        double max = 0;
        for (int i = 0; i < history.length(); i++) {
            try {
                double value = Double.parseDouble(history.getJSONObject(i).optString(condition));
                values.add(value);
                max = Math.max(max, value);
            } catch (NumberFormatException e) {
                // no number for this condition in this entry
            }
        }
        chartEmpty.setVisibility(values.isEmpty() ? View.VISIBLE : View.GONE);
        float density = getResources().getDisplayMetrics().density;
        for (double value : values) {
            TextView bar = new TextView(this);
            bar.setText(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
            bar.setGravity(Gravity.CENTER_HORIZONTAL);
            bar.setTextColor(Color.WHITE);
            bar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            int height = max > 0 ? (int) (220 * density * value / max) : 0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Math.max(height, (int) (20 * density)), 1);
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            chartBars.addView(bar, params);
        }
    }
}
