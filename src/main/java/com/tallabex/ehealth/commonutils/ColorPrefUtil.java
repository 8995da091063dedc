package com.tallabex.ehealth.commonutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class ColorPrefUtil {

    // Text in the selected colour, in the light one while pressed; both are colour resources
    public static void changeTextColorOfSingleView(Context context, TextView view, int colorSelected, int colorSelectedLight) {
        view.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{ContextCompat.getColor(context, colorSelectedLight), ContextCompat.getColor(context, colorSelected)}));
    }
}
