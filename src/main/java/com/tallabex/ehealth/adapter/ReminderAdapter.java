package com.tallabex.ehealth.adapter;

public class ReminderAdapter {
}
