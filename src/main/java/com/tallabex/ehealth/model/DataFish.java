package com.tallabex.ehealth.model;

// One report: fishName holds its description, catName its picture, price its id
public class DataFish {
    public String fishName;
    public String catName;
    public String price;
    public String owner;
}
