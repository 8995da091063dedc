package com.tallabex.ehealth.model;

public class ModelRec {
    private String type_of_record;

    public void setType_of_record(String type_of_record) { this.type_of_record = type_of_record; }
}
