package com.tallabex.ehealth.model;

// One medical-history record: name holds its date, url its doctor, id its treatment, record its type
public class Historymodel {
    private String name, url, id, record;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRecord() { return record; }
    public void setRecord(String record) { this.record = record; }
}
