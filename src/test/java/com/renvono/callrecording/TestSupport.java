package com.renvono.callrecording;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared by the tests: the stand-in server, logging in, and waiting on the main looper. */
public class TestSupport {
    public static final StandInServer server = startServer();
    private static final AtomicInteger accounts = new AtomicInteger(13800000);

    private static StandInServer startServer() {
        try {
            StandInServer server = new StandInServer();
            server.start();
            System.setProperty("callrecording.config", server.url() + "afmobv2.json");
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A new account on the stand-in, signed in and saved as LoginActivity saves it; returns the user id. */
    public static String login(String name) {
        SharedUtil.saveData(ShareKey.host, server.url());
        String account = "1" + accounts.incrementAndGet();
        call("user/signon", "name", name, "account", account, "passwd", "pw");
        SharedUtil.saveData(ShareKey.userId, account);
        SharedUtil.saveData(ShareKey.token, call("user/signin", "account", account, "passwd", "pw").getString("data"));
        return call("user/index").getJSONObject("data").getString("id");
    }

    /** Posts to the stand-in with the saved token; values that are files go as multipart. */
    public static JSONObject call(String path, Object... keysAndValues) {
        RequestParams params = new RequestParams();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] instanceof File) {
                    params.put((String) keysAndValues[i], (File) keysAndValues[i + 1]);
                } else {
                    params.add((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SyncHttpClient client = new SyncHttpClient();
        client.addHeader("token", SharedUtil.getData(ShareKey.token, "").toString());
        final String[] answer = new String[1];
        client.post(server.url() + path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                answer[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable throwable) {
                answer[0] = body;
            }
        });
        return JSON.parseObject(answer[0]);
    }

    /**
     * The phone's contacts or gallery in a test: register it with
     * Robolectric.buildContentProvider(Rows.class).create(authority); every query answers one row per
     * value in rows, under the asked column (data1, the contacts' number, when none is asked).
     */
    public static class Rows extends ContentProvider {
        public static java.util.List<String> rows = new java.util.ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"data1"});
            for (String row : rows) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
