package com.tallabex.ehealth.model;

public class ModelHos {
    private String doctor;

    public void setDoctor(String doctor) { this.doctor = doctor; }
}
