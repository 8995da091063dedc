package com.tallabex.ehealth.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallabex.ehealth.commonutils.StaticData;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The cover sheet's health pager: one page per health figure of the member it fetches
public class CustomPagerAdapter extends PagerAdapter {
    private static final String[] TITLES = {"Height", "Weight", "BMI", "BMI category", "Blood pressure",
            "Blood type", "Allergies", "Immunization"};
    private static final String[] FIELDS = {"height", "weight", "bmi", "bmi_category", "bp",
            "blood_type", "allergies", "immunization"};
    private final Context context;
    private JSONObject member;

    public CustomPagerAdapter(Context context, final String memberid, final int lang, final String token) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject fetched = new JSONArray(StaticData.fetch(
                            "https://records.example:8084/api/member/" + memberid + "/" + lang, token)).getJSONObject(0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            member = fetched;
                            notifyDataSetChanged();
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.e("CustomPagerAdapter", "Cannot load member " + memberid, e);
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return member == null ? 0 : TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(22);
        page.setText(member.isNull(FIELDS[position]) ? "-" : member.optString(FIELDS[position]));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
