package com.tallabex.ehealth.model;

public class ModelDate {
    private String date;

    public void setDate(String date) { this.date = date; }
}
