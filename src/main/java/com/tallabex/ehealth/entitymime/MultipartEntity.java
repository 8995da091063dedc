package com.tallabex.ehealth.entitymime;

// The app's multipart entity: httpmime's, under the name the app's code uses
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
