/*
 * Fetches the signed-in owner's reports from a web service and shows them in a RecyclerView that
 * can be refreshed by pulling down. onCreateView reads the owner name and token from preferences
 * and then calls loadReports, which runs fetchReports on a background thread. fetchReports reads
 * the whole HTTP body into a string and hands it to showReports on the UI thread. showReports
 * parses the JSON array into DataFish items and installs a new AdapterFish. The refresh spinner is
 * stopped after a successful load, after a network error and after a JSON error.
 */
package com.tallabex.ehealth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.adapter.AdapterFish;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.commonutils.PrefUtils;
import com.tallabex.ehealth.model.DataFish;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showreports extends Fragment implements OnBackPressedListner {


    /**
     * Read from preferences once per view creation and shared by every later fetch; either one is
     * null when its preference key is missing.
     */
    String ownername, token;
    private RecyclerView mRVReports;
    private AdapterFish mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_showreports, container, false);
        getActivity().setTitle(R.string.shwrept);
        ownername = PrefUtils.getFromPrefs(getActivity(), "username", null);

        // The token is sent as "Token <value>" in the Authorization header and is also passed to
        // AdapterFish.
        token = PrefUtils.getFromPrefs(getActivity(), "PRIVACY", null);


        mRVReports = (RecyclerView) view.findViewById(R.id.fishPriceList);

        // The first load starts as soon as the view is created, before any pull gesture.
        loadReports();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Each pull calls loadReports again, which starts a fresh thread and rebuilds the whole
        // list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReports();

            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        return view;
    }

    private void loadReports() {
        // The network call runs off the main thread because Android rejects network I/O on the UI
        // thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchReports();

                } catch (IOException e) {
                    Log.e("LOG", "Cannot retrive cities", e);
                    // The catch block runs on the worker thread, so the spinner is stopped through
                    // post, which runs on the UI thread.
                    mSwipeRefreshLayout.post(new Runnable() {
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Blocks until the full response is read, so it must only run on a background thread. Any I/O
     * failure is logged and rethrown as an IOException, so the caller can stop the spinner.
     */
    protected void fetchReports() throws IOException {
        HttpURLConnection con = null;

        final StringBuilder json = new StringBuilder();

        // URLEncoder keeps the owner name from breaking the query string; for example "a b" is
        // sent as "a+b". String.valueOf turns a missing name into the text "null".
        try {
            // Connect to the web service
            URL url = new URL("https://api.example:8084/api/reports/?owner="
                    + URLEncoder.encode(String.valueOf(ownername), "UTF-8"));
            System.out.println("showreports: " + url);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            con.setRequestProperty("Accept", "*/*");

            con.setRequestProperty("Authorization", "Token " + token);

            // Read the response
            InputStreamReader reader = new InputStreamReader(con.getInputStream());
            // Reads in 1024-char chunks until read returns -1, appending only the chars read each
            // time. A 1500-char body is read as 1024 chars and then 476, with no leftover chars
            // from the earlier chunk.
            char[] buffer = new char[1024];
            while (true) {
                int read = reader.read(buffer);
                if (read == -1) {
                    break;
                }
                json.append(buffer, 0, read);
            }

        } catch (IOException e) {
            Log.e("TAG", "Error connecting to service", e);
            throw new IOException("Error connecting to service", e);
        } finally {
            if (con != null) {
                // Disconnects on both success and failure, after the body has been read or the
                // exception raised.
                con.disconnect();
            }
        }

        // The fragment may have been detached while the request ran; then getActivity returns null
        // and the result is dropped.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Convert JSON response into list items
                    showReports(json.toString());

                } catch (JSONException e) {
                    Log.e("TAG", "Error processing JSON", e);
                    mSwipeRefreshLayout.setRefreshing(false);

                }
            }
        });

    }

    /**
     * Expects a top-level JSON array of objects, each with "desc", "pic", "id" and "owner".
     * getString throws when any field is missing, so one bad item discards the whole batch and the
     * adapter already shown stays in place.
     */
    void showReports(String json) throws JSONException {
        List<DataFish> arrayList = new ArrayList<>();


        JSONArray reports = new JSONArray(json);
        System.out.println(reports);
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);

            DataFish data = new DataFish();
            data.description = report.getString("desc");
            data.picture = report.getString("pic");
            data.id = report.getString("id");
            data.owner = report.getString("owner");


            arrayList.add(data);
        }

        // A new adapter replaces the old one on every load rather than updating it.
        mAdapter = new AdapterFish(getActivity(), arrayList, token);
        mRVReports.setAdapter(mAdapter);
        mRVReports.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout.setRefreshing(false);

    }


    @Override
    public boolean onBackPressed() {
        return false;
    }
}
