package com.tallabex.ehealth.model;

// One report: its description, picture, id and owner
public class DataFish {
    public String description;
    public String picture;
    public String id;
    public String owner;
}
