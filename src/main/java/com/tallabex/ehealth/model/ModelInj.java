package com.tallabex.ehealth.model;

public class ModelInj {
    private String injury;

    public void setInjury(String injury) { this.injury = injury; }
}
