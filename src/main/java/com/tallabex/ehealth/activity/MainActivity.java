package com.tallabex.ehealth.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.commonutils.OnBackPressedListner;
import com.tallabex.ehealth.fragment.changepassword;
import com.tallabex.ehealth.fragment.coversheet;
import com.tallabex.ehealth.fragment.member;
import com.tallabex.ehealth.fragment.showmember;
import com.tallabex.ehealth.fragment.showreports;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contents_frame, new showmember()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment selectedFragment;
        switch (item.getItemId()) {
            case R.id.nav_members:
                selectedFragment = new showmember();
                break;
            case R.id.nav_add_member:
                selectedFragment = new member();
                break;
            case R.id.nav_coversheet:
                selectedFragment = new coversheet();
                selectedFragment.setArguments(new Bundle());
                break;
            case R.id.nav_reports:
                selectedFragment = new showreports();
                break;
            case R.id.nav_change_password:
                selectedFragment = new changepassword();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contents_frame, selectedFragment)
                .addToBackStack(null).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.contents_frame);
        if (shown instanceof OnBackPressedListner && ((OnBackPressedListner) shown).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
