package com.baidu.aip.face.turnstile.http;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts the screens' requests: the JSON text as the body, or, with files, a multipart form whose
 * "json" field holds the JSON and whose "file" (images) or "video" parts hold the files.
 */
public class HttpRequestThread {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void call(String json, String url, Callback callback) {
        post(url, RequestBody.create(JSON, json), callback);
    }

    public static void callByimg(String json, String url, String[] paths, Callback callback) {
        post(url, multipart(json, paths, "file", "image/jpeg"), callback);
    }

    public static void callVideo(String json, String url, String[] paths, Callback callback) {
        post(url, multipart(json, paths, "video", "video/mp4"), callback);
    }

    private static RequestBody multipart(String json, String[] paths, String part, String type) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", json);
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                builder.addFormDataPart(part, file.getName(), RequestBody.create(MediaType.parse(type), file));
            }
        }
        return builder.build();
    }

    private static void post(String url, RequestBody body, Callback callback) {
        OkHttpUtil.getInstance().newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
