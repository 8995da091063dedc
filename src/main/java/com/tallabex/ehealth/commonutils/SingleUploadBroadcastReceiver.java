package com.tallabex.ehealth.commonutils;

public class SingleUploadBroadcastReceiver {
}
