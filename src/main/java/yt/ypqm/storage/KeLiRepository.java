/*
 * Keeps the 客例 list as a static JSONArray, mirrored to one UTF-8 JSON file on external storage and
 * synced with server endpoints under SIGN_BASE_URL. A single CalendarDateTime draft is edited in
 * place and then copied into the list by saveRecord. loadRecords must run before any method that
 * iterates records, and initDraft before loadDraft or saveRecord. Every local change ends in
 * saveAll, which rewrites the whole file; failures, including network ones, are rethrown
 * unchecked.
 */
package yt.ypqm.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import app.util.AppHelper;
import app.util.DeviceInfo;
import util.HttpUtils;
import app.util.JsonUtils;
import app.util.StringUtils;


import app.divination.model.CalendarDateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 客例
public class KeLiRepository {
    
    public static JSONArray records;
    public static CalendarDateTime draft;
    // Set when the stored file could not be read or parsed; writeFile then leaves it untouched.
    private static boolean unreadable;
    
    /**
     * Only the first call, while records is still null, does any work. It gives ids to records
     * that lack one and clears literal "null" homePlace strings, then saves once if anything
     * changed.
     */
    public static void loadRecords() {
        boolean dataChanged = false;
        if (records == null) {
            unreadable = false;
            String text = readFile();
            try {
                records = new JSONArray(text);
                for (int i = 0; i < records.length(); i++) {
                    JSONObject jb = records.getJSONObject(i);
                    if (!jb.has("id")) {
                        jb.put("id", generateId());
                        dataChanged = true;
                    }
                    String homePlace = JsonUtils.getStringOrDefault(jb, "homePlace", null);
                    if (homePlace != null && "null".equals(homePlace)) {
                        // In org.json, putting null removes the key, so the record ends up with no
                        // homePlace at all.
                        jb.put("homePlace", null);
                        dataChanged = true;
                    }
                }
                if (dataChanged) {
                    saveAll();
                }
            } catch (Exception e) {
                // If parsing fails, records is still null, so the list starts empty and unreadable
                // blocks every later write; this keeps the unparsed file from being overwritten
                // with "[]". A failure after records was assigned, such as in saveAll, keeps the
                // parsed list.
                if (records == null) {
                    records = new JSONArray();
                    unreadable = true;
                }
            }
        }
    }
    
    /**
     * When the server answers result 1 with non-blank data, the file and then the in-memory list
     * are replaced wholesale; blank data leaves both alone. Because writeFile runs first, a write
     * failure leaves memory unchanged as well.
     */
    public static void downloadRecords(Context context) {
        try {
            String url = app.divination.AppConstants.SIGN_BASE_URL + "keli/download.do";
            int waitDialog = 0;
            String params = DeviceInfo.buildRequestJson(context, waitDialog, null, true);
            int timeout = 15 * 1000;
            String result = HttpUtils.post(context, url, params, timeout);
            JSONObject rjo = new JSONObject(result);
            if (rjo.getInt("result") == 1) {
                String jsonArrayText = JsonUtils.getStringOrDefault(rjo, "data", null);
                if (AppHelper.isNonBlank(jsonArrayText)) {
                    writeFile(jsonArrayText);
                    records = new JSONArray(jsonArrayText);
                }
            } else {
                throw new Exception("下载云端数据出错：" + JsonUtils.getStringOrDefault(rjo, "msg", ""));
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * Collects the records whose syncTag is false and posts them in one request; with none, no
     * request is made. ignoreErrors suppresses only a server result other than 1, while network
     * and parse errors are still thrown. Requires records to be loaded.
     */
    public static void uploadRecords(Context context, boolean ignoreErrors) {
        try {
            JSONArray myRecords = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject jb = JsonUtils.getJsonObjectAt(records, i);
                boolean syncTag = JsonUtils.getBooleanOrDefault(jb, "syncTag", false);
                if (!syncTag) {
                    myRecords.put(jb);
                }
            }
            if (myRecords.length() != 0) {
                String url = app.divination.AppConstants.SIGN_BASE_URL + "keli/add.do";
                String keyName = "keLiArray";
                JSONArray keyValue = myRecords;
                int waitDialog = 0;
                String params = DeviceInfo.buildRequestJson(context, waitDialog, null, true, keyName, keyValue);
                int timeout = 15 * 1000;
                String result = HttpUtils.post(context, url, params, timeout);
                JSONObject rjo = new JSONObject(result);
                if (rjo.getInt("result") == 1) {
                    // myRecords holds the same JSONObject instances as records, so marking them
                    // here also marks the stored list before saveAll.
                    for (int i = 0; i < myRecords.length(); i++) {
                        myRecords.getJSONObject(i).put("syncTag", true);
                    }
                    saveAll();
                } else {
                    if (!ignoreErrors) {
                        throw new Exception("上传到云端出错：" + JsonUtils.getStringOrDefault(rjo, "msg", ""));
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * The server delete runs before the local removal; if it throws, the local record stays and
     * the exception propagates. An unknown id changes nothing and sends no request.
     */
    public static void deleteRecord(String id) {
        int itemIndex = -1;
        for (int i = 0; i < records.length(); i++) {
            JSONObject jb = JsonUtils.getJsonObjectAt(records, i);
            String currId = JsonUtils.getStringOrDefault(jb, "id", null);
            if (StringUtils.isEqual(id, currId)) {
                itemIndex = i;
                deleteRemote(currId);
                break;
            }
        }
        if (itemIndex != -1) {
            JsonUtils.removeJsonArrayItem(records, itemIndex);
            saveAll();
        }
    }
    
    /**
     * Posts one record through the same endpoint as uploadRecords, using AppHelper.currentActivity
     * as the context. On success it marks that object synced and saves; otherwise it throws the
     * server's msg.
     */
    public static void uploadRecord(JSONObject jb) {
        try {
            JSONArray myRecords = new JSONArray();
            myRecords.put(jb);
            String url = app.divination.AppConstants.SIGN_BASE_URL + "keli/add.do";
            int waitDialog = 0;
            String keyName = "keLiArray";
            JSONArray keyValue = myRecords;
            String params = DeviceInfo.buildRequestJson(AppHelper.currentActivity, waitDialog, null, true, keyName, keyValue);
            int timeout = 15 * 1000;
            String result = HttpUtils.post(AppHelper.currentActivity, url, params, timeout);
            JSONObject rjo = new JSONObject(result);
            if (rjo.getInt("result") == 1) {
                jb.put("syncTag", true);
                saveAll();
            } else {
                throw new Exception(rjo.getString("msg"));
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * Creates a new draft set to the current time as a solar date.
     */
    public static void initDraft() {
        draft = new CalendarDateTime();
        draft.reset(null);
    }
    
    /**
     * Required keys use getInt, getBoolean and getDouble, which throw JSONException when missing;
     * the catch then stops copying, so fields after that key keep their previous draft values.
     */
    public static void loadDraft(JSONObject jb) {
        try {
            draft.id = JsonUtils.getStringOrDefault(jb, "id", null);
            draft.name = JsonUtils.getStringOrDefault(jb, "name", "");
            draft.gender = jb.getInt("sex");
            draft.isSolar = jb.getBoolean("isYangLi");
            draft.isLeapMonth= jb.getBoolean("isLeapMonth");
            draft.year = jb.getInt("year");
            draft.month = jb.getInt("month");
            draft.day = jb.getInt("day");
            draft.hour = jb.getInt("hour");
            draft.minute = jb.getInt("minute");
            draft.second = JsonUtils.getIntOrDefault(jb, "second", 0);
            draft.chartType = jb.getInt("paiPanType");
            draft.longitude = jb.getDouble("longitude");
            draft.latitude = jb.getDouble("latitude");
            draft.homePlace = JsonUtils.getStringOrDefault(jb, "homePlace", "");
            draft.memo = JsonUtils.getStringOrDefault(jb, "memo", "");
            draft.type = JsonUtils.getIntOrDefault(jb, "type", 0);
            draft.typeName = JsonUtils.getStringOrDefault(jb, "typeName", null);
            draft.remark = JsonUtils.getStringOrDefault(jb, "remark", null);
            draft.timestamp = JsonUtils.getLongOrDefault(jb, "timestamp", 0L);
            draft.syncTag = JsonUtils.getBooleanOrDefault(jb, "syncTag", false);
        } catch (JSONException e) {
        }
    }
    
    /**
     * A blank id, or an id not found in records, gets a fresh id and a new object appended to the
     * list; otherwise the matching object is overwritten in place. The timestamp is set to now and
     * syncTag to false, so the next uploadRecords sends it. The returned object can be passed to
     * uploadRecord.
     */
    public static JSONObject saveRecord() throws JSONException {
        JSONObject jb = null;
        if (StringUtils.isBlank(draft.id)) {
            draft.id = generateId();
            jb = new JSONObject();
            JsonUtils.putSafely(jb, "id", draft.id);
            records.put(jb);
        } else {
            for (int i = 0; i < records.length(); i++) {
                jb = JsonUtils.getJsonObjectAt(records, i);
                String currId = JsonUtils.getStringOrDefault(jb, "id", null);
                if (StringUtils.isEqual(draft.id, currId)) {
                    break;
                }
                // Reset on each non-match so that jb is null after the loop when no id matched.
                jb = null;
            }
            if (jb == null) {
                draft.id = generateId();
                jb = new JSONObject();
                JsonUtils.putSafely(jb, "id", draft.id);
                records.put(jb);
            }
        }
        draft.timestamp = new Date().getTime();
        draft.syncTag = false;
        fillJson(jb);
        saveAll();
        return jb;
    }
    
    private static void deleteRemote(String id) {
        try {
            String url = app.divination.AppConstants.SIGN_BASE_URL + "keli/delete.do";
            int waitDialog = 0;
            String keyName = "keLiId";
            String keyValue = id;
            String params = DeviceInfo.buildRequestJson(AppHelper.currentActivity, waitDialog, null, true, keyName, keyValue);
            int timeout = 15 * 1000;
            String result = HttpUtils.post(AppHelper.currentActivity, url, params, timeout);
            JSONObject rjo = new JSONObject(result);
            if (rjo.getInt("result") == 1) {
                // ok
            } else {
                throw new Exception(rjo.getString("msg"));
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * The key names, including "sex", "isYangLi" and "paiPanType", must stay the same as those
     * read in loadDraft and sent to the server.
     */
    private static void fillJson(JSONObject jb) throws JSONException {
        jb.put("name", draft.name);
        jb.put("sex", draft.gender);
        jb.put("isYangLi", draft.isSolar);
        jb.put("isLeapMonth", draft.isLeapMonth);
        jb.put("year", draft.year);
        jb.put("month", draft.month);
        jb.put("day", draft.day);
        jb.put("hour", draft.hour);
        jb.put("minute", draft.minute);
        jb.put("second", draft.second);
        jb.put("paiPanType", draft.chartType);
        jb.put("longitude", draft.longitude);
        jb.put("latitude", draft.latitude);
        jb.put("homePlace", draft.homePlace);
        jb.put("memo", draft.memo);
        jb.put("type", draft.type);
        jb.put("typeName", draft.typeName);
        jb.put("remark", draft.remark);
        jb.put("timestamp", draft.timestamp);
        jb.put("syncTag", draft.syncTag);
    }
    
    @SuppressLint("DefaultLocale")
    private static String generateId() {
        String id = UUID.randomUUID().toString();
        id = id.replace("-", "");
        id = id.toUpperCase();
        return id;
    }
    
    /**
     * A missing or empty file yields "[]". A read error also yields "[]" but sets unreadable, so
     * the file is never overwritten afterward.
     */
    private static String readFile() {
        String text = null;
        String fileSpec = getFilePath();
        try {
            File f = new File(fileSpec);
            if (f.exists()) {
                InputStream ins = null;
                try {
                    ins = new FileInputStream(f);
                    text = AppHelper.readStream(ins, "UTF-8");
                } finally {
                    try { ins.close(); } catch (Exception e) {}
                }
            }
        } catch (Exception e) {
            unreadable = true;
        }
        if (text == null || text.length() == 0) {
            text = "[]";
        }
        return text;
    }
    
    private static void writeFile(String text) {
        try {
            String fileSpec = getFilePath();
            // Refuses any write once loading failed, so stored records that could not be read are
            // not replaced.
            if (unreadable) {
                throw new Exception("保存发生错误：已存课例无法读取，未覆盖 " + fileSpec);
            }
            try {
                FileOutputStream fos = new FileOutputStream(fileSpec);
                try {
                    fos.write(text.getBytes("UTF-8"));
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                // Wraps open or write failures in a message carrying the cause.
                throw new Exception("保存发生错误：" + e.getMessage());
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * Creates the directory under external storage on first use; the file itself is created by
     * writeFile.
     */
    private static String getFilePath() {
        File tf = Environment.getExternalStorageDirectory();
        File ndir = new File(tf.getPath() + "/yitong");
        if (!ndir.exists()) {
            ndir.mkdirs();
        }
        String path = tf.getPath() + "/yitong/ypqm.txt";
        return path;
    }
    
    private static void saveAll() {
        writeFile(records.toString());
    }
    
    // Rethrows any throwable without the caller having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(e)" without declaring
        // checked exceptions.
        throw (T) thrown;
    }
}
