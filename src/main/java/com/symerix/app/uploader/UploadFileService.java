/*
 * Uploads the user's pending DIY files to the server one at a time on the IntentService worker
 * thread and reports each step by broadcast. The static action methods start or stop the service.
 * For the automatic action, onHandleIntent takes the records the database returns for the
 * logged-in user; for the pay action, it takes the records for the given ids. It then builds one
 * UploadList with a SingleData per file in list order and calls uploadPage for each row in turn,
 * so row i of the list and of upList match. Each status change goes out as an
 * action.uploading.file broadcast, with the UploadList as upload_data and a row number as index.
 */
package com.symerix.app.uploader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.symerix.R;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.HttpUtil;
import com.symerix.app.tools.StringUtils;
import com.symerix.server.bean.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class UploadFileService extends IntentService {

    /**
     * Base for the action strings below. They are built once when the class loads, so reassigning
     * this public field later does not change them; the same value also names the worker thread.
     */
    public static String UPLOAD_CLIENT = "symerix.upload.service";
    private static final String ACTION_START_SELF = UPLOAD_CLIENT + ".START.SELF";
    private static final String ACTION_START_PAY = UPLOAD_CLIENT + ".START.PAY";
    private static final String ACTION_STOP = UPLOAD_CLIENT + ".STOP";
    private static final String ACTION_KEEPALIVE = UPLOAD_CLIENT + ".KEEP_ALIVE";

    /**
     * Copy of the ids extra from the latest pay-triggered intent, which selects the files to
     * upload.
     */
    private ArrayList<String> ids;

    public UploadFileService() {
        // Passes the name used for the IntentService worker thread.
        super(UploadFileService.UPLOAD_CLIENT);
    }

    /**
     * 自动上传
     */
    public static void actionStartSelf(Context context) {
        try {
            Intent intent = new Intent(context, UploadFileService.class);
            intent.setAction(UploadFileService.ACTION_START_SELF);
            // Each start intent is queued and handled in order by onHandleIntent; a failure to
            // start is only logged.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付后上传
     */
    public static void actionStartPAY(Context context, ArrayList<String> diyIdList) {
        try {
            Intent intent = new Intent(context, UploadFileService.class);
            intent.setAction(UploadFileService.ACTION_START_PAY);
            // The list travels under the key ids, which onHandleIntent reads back for the pay
            // action.
            intent.putStringArrayListExtra("ids", diyIdList);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 停止上传
     */
    public static void actionStop(Context context) {
        try {
            Intent intent = new Intent(context, UploadFileService.class);
            intent.setAction(UploadFileService.ACTION_STOP);
            // Stops the service directly, so this action is never delivered to onHandleIntent.
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the two start actions do work; any other action string is ignored here.
        if (intent.getAction().equals(UploadFileService.ACTION_START_SELF)) {
            prepareUpload();
        } else if (intent.getAction().equals(UploadFileService.ACTION_START_PAY)) {
            ids = new ArrayList<String>();
            ids.addAll(intent.getStringArrayListExtra("ids"));
            prepareUpload(ids);
        }
    }

    private void prepareUpload() {
        AppContext appContext = (AppContext) this.getApplication();
        // Without a network connection no record is read; a broadcast with index 0 and only the
        // message set tells the page why nothing happens.
        if (!appContext.isNetworkConnected()) {
            UploadList upList = new UploadList();
            upList.message = this.getResources().getString(R.string.network_not_connected);
            Intent intent = new Intent();
            intent.putExtra("upload_data", upList);
            intent.putExtra("index", 0);
            intent.setAction("action.uploading.file");
            this.sendBroadcast(intent);
        } else {
            List<FileStatusForUpload> list = new ArrayList<FileStatusForUpload>();
            // Records come from FileStatusForUploadDatabase for the logged-in user id; after a
            // success, uploadPage marks the file with updateFileisUploaded.
            list.addAll(FileStatusForUploadDatabase.getFileIsUnUploadWithUserID(this, appContext.getLoginUid()));

            if (!list.isEmpty()) {

                UploadList upList = new UploadList();
                // Builds every row before any upload starts, so each broadcast shows the full
                // list. For example, with three files, upList holds three idle rows while row 0
                // uploads.
                for (FileStatusForUpload it : list) {
                    SingleData data = new SingleData();
                    data.isUploading = false;
                    data.isUploaded = false;
                    data.progress = 0;
                    data.path = it.filePath;
                    upList.upList.add(data);
                }
                // Uploads run one after another on this worker thread, and each call blocks until
                // its request finishes or fails.
                for (int i = 0; i < list.size(); i++) {
                    FileStatusForUpload f = list.get(i);
                    uploadPage(f.fileDIYGoodsID, f.filePath, upList, i);
                }
                // Stops the service once every row has been tried, however many failed.
                stopSelf();
            } else {
                // For an empty result, a message-only broadcast with index 0 lets the page show
                // that nothing is pending.
                UploadList upList = new UploadList();
                upList.message = "没有图片上传";
                Intent intent = new Intent();
                intent.putExtra("upload_data", upList);
                intent.putExtra("index", 0);
                intent.setAction("action.uploading.file");
                this.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same flow as the automatic upload, but limited to the given ids and without a network check.
     * Each id appends its own records, in id order.
     */
    private void prepareUpload(ArrayList<String> ids) {
        AppContext appContext = (AppContext) this.getApplication();
        List<FileStatusForUpload> list = new ArrayList<FileStatusForUpload>();

        for (String it : ids) {
            list.addAll(FileStatusForUploadDatabase.getFileIsUnUploadWithUserIDAndFileDIYGoodsID(this, appContext.getLoginUid(), it));
        }
        if (!list.isEmpty()) {

            UploadList upList = new UploadList();
            for (FileStatusForUpload it : list) {
                SingleData data = new SingleData();
                data.isUploading = false;
                data.isUploaded = false;
                data.progress = 0;
                data.path = it.filePath;
                upList.upList.add(data);
            }
            for (int i = 0; i < list.size(); i++) {
                FileStatusForUpload f = list.get(i);
                uploadPage(f.fileDIYGoodsID, f.filePath, upList, i);
            }
            stopSelf();
        } else {
            UploadList upList = new UploadList();
            upList.message = "没有图片上传";
            Intent intent = new Intent();
            intent.putExtra("upload_data", upList);
            intent.putExtra("index", 0);
            intent.setAction("action.uploading.file");
            this.sendBroadcast(intent);
        }

    }

    /**
     * Uploads one file as a multipart POST and updates its row in upList. Row is the 0-based
     * position, and upList must already hold a SingleData there.
     */
    private void uploadPage(String diygoods_id, String filePath, UploadList upList, final int row) {

        // upList.index is 1-based while the index extra is 0-based: for row 2, the broadcast
        // carries index 2 and upList.index 3.
        upList.index = row + 1;
        upList.upList.get(row).path = filePath;
        upList.upList.get(row).isUploading = true;
        // File length in bytes, read before sending; it is the denominator for the progress
        // percentage.
        final long size = new File(filePath).length();
        final Intent it = new Intent();
        it.putExtra("upload_data", upList);
        it.putExtra("index", row);
        it.setAction("action.uploading.file");
        // The first broadcast marks the row as uploading before the request starts.
        this.sendBroadcast(it);
        ProcessEntity mpEntity = new ProcessEntity(new ProgressListner() {
            @Override
            public void transferred(long num) {
                // Percentage of the file sent so far; for example, 512 of 2048 bytes gives 25.
                int progress = (int) ((float) num / (float) size * 100);
            }
        });
        try {
            Map<String, String> m = new HashMap<String, String>();
            // The map always holds this one entry, so the loop below adds a single UTF-8 text part
            // named diygoods_id.
            m.put("diygoods_id", diygoods_id);

            HttpClient httpClient = new DefaultHttpClient();
            if (m != null && !m.isEmpty()) {
                Set<Entry<String, String>> set = m.entrySet();
                for (Entry<String, String> entry : set) {
                    StringBody par = new StringBody(entry.getValue(), CharsetUtil.UTF_8);
                    mpEntity.addPart(entry.getKey(), par);
                }
            }
            // An empty path adds no file part, so only the id is posted.
            if (!filePath.equals("")) {
                File file = new File(filePath);
                FileBody filebody = new FileBody(file);
                mpEntity.addPart("Filedata", filebody);
            }

            HttpPost request = new HttpPost(HttpUtil.API_URL + "diy/upload");
            request.setEntity(mpEntity);
            // Sends the session cookie from HttpUtil when one is set, so the request carries the
            // logged-in session.
            if (!StringUtils.isEmpty(HttpUtil.PHPSESSID)) {
                request.setHeader("Cookie", "PHPSESSID=" + HttpUtil.PHPSESSID);
            }
            HttpResponse response = httpClient.execute(request);

            // Success needs both HTTP 200 and an OK error_code in the parsed body. Either failure
            // adds one to fail_num and skips updateFileisUploaded for this file.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(response.getEntity());
                Result res = Result.parse(strResult);
                if (res.getError_code() == Result.RESULT_OK) {
                    upList.upList.get(row).isUploading = false;
                    FileStatusForUploadDatabase.updateFileisUploaded(this.getApplicationContext(), filePath, diygoods_id);
                } else {
                    upList.fail_num++;
                }

            } else {
                upList.fail_num++;
            }
            // isUploaded means the row is finished, not that it succeeded: it is set on both
            // paths, and isUploading stays true after a failure.
            upList.upList.get(row).isUploaded = true;
            it.putExtra("upload_data", upList);
            it.putExtra("index", row);
            it.setAction("action.uploading.file");
            this.sendBroadcast(it);
            // Each call creates its own client, and its connection manager is shut down here after
            // the final broadcast.
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            // A network or parse error fails the row too, and the page is told it is finished.
            e.printStackTrace();
            upList.fail_num++;
            upList.upList.get(row).isUploaded = true;
            this.sendBroadcast(it);
        }
    }

    /**
     * Same request and result handling as uploadPage, but it sends no start broadcast and no index
     * extra, never sets isUploaded, and on an exception only prints the stack trace.
     */
    private void uploadCT(String diygoods_id, String filePath, UploadList upList, final int row) {

        upList.index = row + 1;
        upList.upList.get(row).path = filePath;
        upList.upList.get(row).isUploading = true;

        final long size = new File(filePath).length();
        final Intent it = new Intent();

        ProcessEntity mpEntity = new ProcessEntity(new ProgressListner() {
            @Override
            public void transferred(long num) {
                int progress = (int) ((float) num / (float) size * 100);
            }
        });
        try {
            Map<String, String> m = new HashMap<String, String>();
            m.put("diygoods_id", diygoods_id);
            HttpClient httpClient = new DefaultHttpClient();
            if (m != null && !m.isEmpty()) {
                Set<Entry<String, String>> set = m.entrySet();
                for (Entry<String, String> entry : set) {
                    StringBody par = new StringBody(entry.getValue(), CharsetUtil.UTF_8);
                    mpEntity.addPart(entry.getKey(), par);
                }
            }
            if (!filePath.equals("")) {
                File file = new File(filePath);
                FileBody filebody = new FileBody(file);
                mpEntity.addPart("Filedata", filebody);
            }

            HttpPost request = new HttpPost(HttpUtil.API_URL + "diy/upload");
            request.setEntity(mpEntity);
            if (!StringUtils.isEmpty(HttpUtil.PHPSESSID)) {
                request.setHeader("Cookie", "PHPSESSID=" + HttpUtil.PHPSESSID);
            }
            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(response.getEntity());
                Result res = Result.parse(strResult);
                if (res.getError_code() == Result.RESULT_OK) {
                    upList.upList.get(row).isUploading = false;
                    FileStatusForUploadDatabase.updateFileisUploaded(this.getApplicationContext(), filePath, diygoods_id);
                } else {
                    upList.fail_num++;
                }

            } else {
                upList.fail_num++;
            }
            it.putExtra("upload_data", upList);
            it.setAction("action.uploading.file");
            this.sendBroadcast(it);
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
