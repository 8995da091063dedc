package com.tallabex.ehealth.commonutils;

public interface OnBackPressedListner {
    boolean onBackPressed();
}
