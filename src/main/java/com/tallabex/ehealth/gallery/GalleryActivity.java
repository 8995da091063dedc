package com.tallabex.ehealth.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.commonutils.StaticData;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {


    public static final String CLIENT_ID="YOUR_CLIENT_ID";
    private ViewPager imagePager;
    private GalleryPagerAdapter adapter;
    private ImageView ivGallerySha, ivLeftNavigator, ivRightNavigator, ivSave;
    private TextView tvShowNoOfImages;

    private FrameLayout framePagerNavigator;
    private ArrayList<String> galleryImage;
    private String imageName;
    private String galleryName;
    PopupWindow popupWindow;
    private File file;

    private String galleryTitle;
    private String filename;

    private Dialog tweetDialog;

    private String messageNew;
    private Bitmap bm;
    protected File pictureFile;


    /**
     * Holds the intent's 0-based index until the first scroll callback, then the 1-based page
     * number set in onPageScrolled.
     */
    private int pos;
    String photoUri;
    private Thread.UncaughtExceptionHandler platformHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The previous handler is captured before it is replaced, so the wrapper can pass crashes
        // on to it and onDestroy can restore it.
        platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                // the platform's handler still ends the app
                if (platformHandler != null) platformHandler.uncaughtException(thread, e);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        loadId();
        // Assigned here so the popup, its adapter and the static save task can reach a Context.
        activity = GalleryActivity.this;
        pos = getIntent().getIntExtra("position", 0);

        galleryImage = getIntent().getStringArrayListExtra("image_list");

        Log.e("galleryImage", "galleryImage" + galleryImage.size());
        // With more than one image the right arrow is shown, and the left arrow is hidden only
        // when starting on the first image. A single image hides both arrows.
        if (galleryImage != null && galleryImage.size() > 1) {
            ivRightNavigator.setVisibility(View.VISIBLE);
            if (pos == 0) {
                ivLeftNavigator.setVisibility(View.GONE);
            } else {
                ivLeftNavigator.setVisibility(View.VISIBLE);
            }
        } else {

            ivLeftNavigator.setVisibility(View.GONE);
            ivRightNavigator.setVisibility(View.GONE);
        }

        adapter = new GalleryPagerAdapter(this, galleryImage);
        imagePager.setAdapter(adapter);
        imagePager.setCurrentItem(pos);


        // The counter is 1-based, so starting at index 0 of 5 images shows "1/5".
        tvShowNoOfImages.setText((pos + 1) + "/" + galleryImage.size());

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                if (position <= galleryImage.size() || position >= 0) {
                    // onPageScrolled reports the index of the leftmost visible page on every
                    // scroll frame, so the counter and arrows update during a drag. For example,
                    // index 2 of 5 becomes 3, shows "3/5" and leaves both arrows visible.
                    position = position + 1;

                    tvShowNoOfImages.setText(position + "/" + galleryImage.size());
                    pos = position;
                    Log.e("pos", "galleryImage pos" + pos + "galleryImage" + galleryImage.size() + "position" + position);
                    if (galleryImage != null && galleryImage.size() > 1) {


                        if (position == 1) {
                            ivLeftNavigator.setVisibility(View.GONE);
                        } else {
                            ivLeftNavigator.setVisibility(View.VISIBLE);
                        }

                        // On the last page the 1-based position equals the list size, so the right
                        // arrow is hidden; page 5 of 5 hides it.
                        if (position == galleryImage.size()) {
                            ivRightNavigator.setVisibility(View.GONE);
                        } else {
                            ivRightNavigator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ivLeftNavigator.setVisibility(View.GONE);
                        ivRightNavigator.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

    }

    /**
     * Must run after setContentView and before onCreate touches any of these views.
     */
    private void loadId() {
        imagePager = (ViewPager) findViewById(R.id.gallery_pager);
        tvShowNoOfImages = (TextView) findViewById(R.id.tv_show_no_of_images);
        ivLeftNavigator = (ImageView) findViewById(R.id.iv_left_navigator);
        ivRightNavigator = (ImageView) findViewById(R.id.iv_right_navigator);
        framePagerNavigator = (FrameLayout) findViewById(R.id.frame_pager_navigator);


        ivLeftNavigator.setOnClickListener(this);
        ivRightNavigator.setOnClickListener(this);
        ivSave = (ImageView) findViewById(R.id.iv_save);

        ivSave.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
            Log.e("pos", "pos&&&" + pos);

            // The image is taken from pos-1, matching pos's 1-based form; pos 3 saves index 2.
            // Nothing happens while pos is 0.
            if (pos > 0) {
                getPopupWindow(galleryImage.get(pos-1));
                popupWindow.showAsDropDown(v, -5, 0);
            }
        }
        });
    }


    /**
     * The arrows step from the pager's own current item, not from pos.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_left_navigator:
                setPrevious(imagePager.getCurrentItem());

                break;
            case R.id.iv_right_navigator:
                setNext(imagePager.getCurrentItem());
                break;


        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the captured handler back so the wrapper does not outlive this activity.
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Moves one page forward and sets the counter. With 5 images, index 1 gives next index 2 and
     * shows "3/5". At index 4, next is 5, which equals the size, so the counter shows "5/5"
     * instead of "6/5".
     */
    private void setNext(int currentPosition) {
        int nextPosition = currentPosition + 1;
        imagePager.setCurrentItem(nextPosition);
        if (nextPosition != galleryImage.size()) {
            tvShowNoOfImages.setText((nextPosition + 1) + "/" + galleryImage.size());
        } else {
            tvShowNoOfImages.setText((nextPosition) + "/" + galleryImage.size());
        }
    }

    /**
     * Moves one page back. The local pos here hides the field and is clamped to at least 1, so
     * from index 0 the target -1 still shows "1/N"; from index 3 it shows "3/N".
     */
    private void setPrevious(int currentPosition) {
        int previousPosition = currentPosition - 1;
        imagePager.setCurrentItem(previousPosition);
        int pos = previousPosition + 1;
        if (pos == 0) {
            pos = 1;
        }
        tvShowNoOfImages.setText(pos + "/" + galleryImage.size());
    }


    static Activity activity;

    /**
     * Builds a new popup on each call with a single "Save" row bound to imageUrl, 100 px wide. The
     * caller must show it, as the Save listener does with showAsDropDown.
     */
    public void getPopupWindow(String imageUrl) {
        popupWindow = new PopupWindow(activity);
        ListView listViewSortBy = new ListView(activity);
        ArrayList<String> arrPop = new ArrayList<String>();
        arrPop.add("Save");
        listViewSortBy.setAdapter(new PopupAdapter(arrPop, imageUrl));
        popupWindow.setFocusable(true);

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(100);
        popupWindow.setContentView(listViewSortBy);
    }

    /**
     * Every row saves the same imageUrl given at construction.
     */
    private class PopupAdapter extends BaseAdapter {
        ArrayList<String> arrPop;
        String imageUrl;

        public PopupAdapter(ArrayList<String> arrPop, String imageUrl) {
            this.arrPop = arrPop;
            this.imageUrl = imageUrl;
        }

        @Override
        public int getCount() {

            return arrPop.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final View view;
            // Text colour and the click listener are set only when a row is first inflated; a
            // recycled view is returned unchanged.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) GalleryActivity.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.popup_window_row, null);

                TextView txt_Popuptext;
                txt_Popuptext = (TextView) view.findViewById(R.id.tvPopuptext);

                txt_Popuptext.setText(arrPop.get(position));
                txt_Popuptext.setTextColor(Color.WHITE);

                // Starts the save in the background and closes the popup at once, without waiting
                // for the save.
                txt_Popuptext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ImageDownloadAndSave imageDownloadAndSave = new ImageDownloadAndSave();
                        imageDownloadAndSave.execute(imageUrl);

                        Log.e("startActivity", "startActivity");

                        popupWindow.dismiss();

                    }
                });

            } else {
                view = convertView;
            }

            return view;
        }
    }

    /**
     * A static nested class, so it holds no reference to the activity instance and reaches a
     * Context only through the static activity field. doInBackground runs off the main thread and
     * returns null. onPostExecute then shows the toast on the UI thread.
     */
    private static class ImageDownloadAndSave extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            StaticData.saveImage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Toast.makeText(activity, "Image saved.", Toast.LENGTH_SHORT).show();
            super.onPostExecute(bitmap);
        }
    }
}
