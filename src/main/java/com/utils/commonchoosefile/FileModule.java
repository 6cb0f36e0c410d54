/*
 * Exposes methods to uni-app JavaScript: picking one local file and returning it as a base64 data
 * URL, opening location settings, launching a wallet-applet deep link, and opening or logging out
 * of the YQPApp SDK. chooseFile stores the JS callback in a field and starts a picker for result.
 * The host later calls onActivityResult, which resolves the picked URI to a filesystem path where
 * it can (Uri2Path) and reads the bytes from that path or from the content resolver. It then
 * invokes the stored callback with a one-element JSON array. Only the most recent chooseFile
 * callback is kept.
 */
package com.utils.commonchoosefile;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pingan.yqpay.YQPParamsBean;
import com.pingan.yqpay.utils.YQPApp;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileModule extends UniModule {


    /**
     * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_CHOOSE_FILE.
     */
    public static final int REQUEST_ASK_PERMISSIONS = 2;
    public static final int REQUEST_DOCUMENT_TREE = 3;
    public static final int REQUEST_CHOOSE_FILE   = 1;

    /**
     * Callback from the latest chooseFile call; a second call before the result arrives replaces
     * it, and while it is null results are not delivered anywhere.
     */
    UniJSCallback jscallback;

    /**
     * On Android 11+ without all-files access, this only opens that permission's settings screen
     * under request code 1000 and picks nothing; if that result reaches onActivityResult it takes
     * the code 2 branch. Otherwise it opens the document picker for one local file. fileTypes is
     * mapped position by position: pdf to application/pdf, xml to text/xml, ofd to
     * application/octet-stream, anything else to application/pdf. For example, ["ofd","doc"] gives
     * {application/octet-stream, application/pdf}.
     */
    @UniJSMethod(uiThread = true)
    public void chooseFile(JSONObject options, UniJSCallback callback) {
        JSONArray fileTypes = options.getJSONArray("fileTypes");
        jscallback = callback;
        // Android 11 (API 级别 30) 或更高 且未授予“所有文件”权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Context context = mUniSDKInstance.getContext();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            Activity activity = (Activity) mUniSDKInstance.getContext();
            activity.startActivityForResult(intent, 1000);

        } else {

            // OpenDocument
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

            // MIME 过滤
            String[] mimeTypes = new String[fileTypes.size()];
            for (int i =0; i<fileTypes.size(); i++) {
                String fileType = fileTypes.getString(i);
                if (fileType.equals("pdf")) {
                    mimeTypes[i] = "application/pdf";
                } else if (fileType.equals("xml")) {
                    mimeTypes[i] = "text/xml";
                } else if (fileType.equals("ofd")) {
                    mimeTypes[i] = "application/octet-stream";
                } else {
                    mimeTypes[i] = "application/pdf";
                }
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            // 设置只返回本地文件
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            intent.putExtra(Intent.EXTRA_TITLE, "选择文件");

            // The chooser from createChooserIntent travels as an extra of the open-document
            // intent, and the open-document intent is the one actually started.
            intent.putExtra(Intent.EXTRA_INTENT, createChooserIntent());
            Activity activity = (Activity) mUniSDKInstance.getContext();
            activity.startActivityForResult(intent, REQUEST_CHOOSE_FILE);



        }

    }

    /**
     * Builds a chooser around a generic GET_CONTENT intent for PDF, OFD and XML types. Three more
     * GET_CONTENT intents are addressed to activities by explicit package and class name and
     * passed as EXTRA_INITIAL_INTENTS.
     */
    private Intent createChooserIntent() {
        List<Intent> specificIntents = new ArrayList<>();

        Intent documentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        documentIntent.setType("*/*");
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        documentIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/vnd.ofd","text/xml","application/ofd"});
        specificIntents.add(documentIntent);

        // 微信
        Intent wechatIntent = new Intent(Intent.ACTION_GET_CONTENT);
        wechatIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.OpenFileChooserUI");
        wechatIntent.putExtra("com.tencent.mm.ui.tools.OpenFileChooserUI.EXTRA_ACCEPT_TYPE", "application/pdf,application/ofd,text/xml,application/vnd.ofd "); // 文件类型
        wechatIntent.putExtra("com.tencent.mm.ui.tools.OpenFileChooserUI.EXTRA_MAX_COUNT", 1); // 最大文件数
        wechatIntent.putExtra("com.tencent.mm.ui.tools.OpenFileChooserUI.EXTRA_SELECT_MODE", 0); // 选择模式
        wechatIntent.addCategory(Intent.CATEGORY_DEFAULT);
        specificIntents.add(wechatIntent);

        // QQ
        Intent qqIntent = new Intent(Intent.ACTION_GET_CONTENT);
        qqIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"); 
        qqIntent.putExtra("file_type", 7); // 文件类型
        qqIntent.putExtra("need_result", true); // 是否需要结果
        qqIntent.putExtra("query_media_type", 4); // 查询媒体类型
        qqIntent.putExtra("max_select_count", 1); // 最大选择数量
        specificIntents.add(qqIntent);


        // DingTalk
        Intent dingTalkIntent = new Intent(Intent.ACTION_GET_CONTENT);
        dingTalkIntent.setClassName("com.alibaba.android.rimet", "com.alibaba.android.rimet.biz.SecmsgFilePathListActivity");
        dingTalkIntent.putExtra("bundle_params", "{\"FileTypeFilter\":\".pdf,.ofd,.xml\",\"maxSelectCount\":1}"); // Filter file types
        specificIntents.add(dingTalkIntent);



        // 创建默认的选择器
        Intent chooser = Intent.createChooser(specificIntents.remove(0), "选择文件");

        // 将特定应用的 Intent 添加到选择器中
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, specificIntents.toArray(new Intent[]{}));

        return chooser;

    }

    /**
     * Every result delivered to this module lands here. Request 1 with RESULT_OK reports code 0,
     * or code 1 with the exception message if reading fails. Anything else, such as a cancel or
     * another request code like 1000, reports code 2 "user canceled". A success with no intent or
     * no URI still reports code 0 but without data or fileName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Activity activity = (Activity) this.mUniSDKInstance.getContext();
        Context context = this.mUniSDKInstance.getContext();
        if (requestCode == REQUEST_CHOOSE_FILE && resultCode == Activity.RESULT_OK) {
            // 处理选择的文件
            JSONArray res = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("message","success");
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // Reads from the resolved path when Uri2Path finds one; otherwise streams
                        // the content URI through the content resolver.
                        String path = Uri2Path(context, uri);
                        String base64Data = path == null ? convertToBase64(uri) : encodeBase64File(path);
                         String fileName = getFileName(uri);
                        String type = context.getContentResolver().getType(uri);
                        // The MIME type falls back from the resolver's type to the one for the
                        // URL's file extension, then to application/octet-stream; e.g. a URI
                        // ending in report.pdf with no resolver type gets application/pdf.
                        if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
                        // The payload has the form data:<mime>;base64,<bytes>; Base64.DEFAULT
                        // wraps the encoded text with line breaks.
                        jsonObject.put("data", "data:" + (type == null ? "application/octet-stream" : type) + ";base64," + base64Data);
                        jsonObject.put("fileName", fileName);
                    }
                }
            } catch (Exception e) {
                jsonObject.put("code", 1);
                jsonObject.put("message", e.getMessage());
            }
            if (jscallback != null) {
                res.add(jsonObject);
                jscallback.invoke(res.toString());
            }
        } else {
            JSONArray res = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 2);
            jsonObject.put("message", "user canceled");
            if (jscallback != null) {
                res.add(jsonObject);
                jscallback.invoke(res.toString());
            }
        }
    }
    // 获取文件名
    private String getFileName(Uri uri) {
        // For content URIs the name is the provider's DISPLAY_NAME from the first row. Other
        // schemes, an empty query or a null name fall back to the URI's last path segment.
        String result = null;
        Context context = this.mUniSDKInstance.getContext();
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    // 将URI的内容转换为Base64字符串
    private String convertToBase64(Uri uri) throws IOException {
        // Buffers the whole stream in memory in 8 KB chunks before encoding. An IOException is
        // printed and rethrown, so onActivityResult reports code 1.
        try {
            InputStream inputStream = mUniSDKInstance.getContext().getContentResolver().openInputStream(uri);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = inputStream.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
            inputStream.close();
            return Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Maps a URI to a filesystem path. File URIs return their path directly. Primary
     * external-storage documents are rebuilt from the document path, e.g.
     * /document/primary:Download/a.pdf gives <external storage>/Download/a.pdf. Other content URIs
     * yield a row id: the last path part for the media authority, the text after ':' of the
     * document id for com.android.providers authorities (msf:42 gives 42), otherwise empty. That
     * id is then looked up in the external files table. Returns null when nothing matches.
     */
    public String Uri2Path(Context context,Uri uri) {
        if (null == uri) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String authority = uri.getAuthority();
            if (authority.startsWith("com.android.externalstorage") && DocumentsContract.getDocumentId(uri).startsWith("primary:")) {
                return Environment.getExternalStorageDirectory() + "/" + uri.getPath().split(":")[1];
            }
            String id;
            if (authority.equals("media")) {
                id = uri.toString().substring(uri.toString().lastIndexOf('/') + 1);
            } else if (authority.startsWith("com.android.providers")) {
                String[] docId = DocumentsContract.getDocumentId(uri).split(":");
                id = docId.length > 1 ? docId[1] : "";
            } else {
                id = "";
            }
            // 按 ID 在外部存储的文件表中查找实际路径
            Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
                    new String[]{id}, null);
            // Any failure reading the first row, such as an empty result for an empty id, is
            // caught and returns null, which makes the caller stream the content URI instead.
            if (null != cursor) {
                cursor.moveToFirst();
                try {
                    return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } catch (Exception e) {
                    return null;
                } finally {
                    cursor.close();
                }
            }
        }


        return null;
    }

    /**
     * Reads the DATA column from the first row of a query on the URI itself.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Like getRealPathFromURI, but falls back to the URI's own path when the query returns no
     * cursor.
     */
    public String getPath(Context context, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String result = cursor.getString(column_index);
            cursor.close();
            return result;
        }
        return uri.getPath();
    }

    /**
     * Reads the file with a single read call into a buffer sized to file.length() cast to int,
     * then encodes it with Base64.DEFAULT.
     */
    public String encodeBase64File(String path) throws Exception {
        File  file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    // 打开定位设置
    @UniJSMethod(uiThread = true)
    public void openGpsSettings(JSONObject options, UniJSCallback callback) {
        // Opens the system location settings; the callback is never invoked.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = (Activity) this.mUniSDKInstance.getContext();
        activity.startActivity(intent);
    }

    @UniJSMethod(uiThread = true)
    public void getCurrentApp(JSONObject options, UniJSCallback callback){
        // Builds the deep link from the given url. toLink is the text after the first "toLink=",
        // up to any second occurrence, or empty if absent; encryptAppId is the url's path with its
        // leading slash. E.g. a url with path /ab12 and query toLink=/pages/home gives
        // encryptAppId /ab12 and toLink /pages/home, inserted without encoding.
        String entryUrl = options.getString("url");
        Uri uri = Uri.parse(entryUrl);
        String[] link = entryUrl.split("toLink=", -1);
        String toLink = link.length > 1 ? link[1] : "";
        String encryptAppId = uri.getPath();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upwallet://applet?encryptAppId="+encryptAppId+"&toLink="+toLink));
        Activity activity = (Activity) this.mUniSDKInstance.getContext();
        activity.startActivity(intent);

    }

    //openYQP
    @UniJSMethod(uiThread = true)
    public void openYQP(JSONObject options, UniJSCallback callback){
        // The three option strings go straight into the SDK params bean, so missing keys arrive as
        // null; no result is sent to the callback.
        String ticket = options.getString("ticket");
        String certNO = options.getString("certNO");
        String platformId = options.getString("platformId");
        YQPParamsBean yqpParamsBean = new YQPParamsBean(ticket,certNO,platformId);
        Activity activity = (Activity) this.mUniSDKInstance.getContext();
        YQPApp.openYQP(activity,yqpParamsBean);
    }

    //退出登录
    @UniJSMethod(uiThread = true)
    public void logout(JSONObject options, UniJSCallback callback) {
        // Delegates to the SDK's logout without calling the callback.
        YQPApp.logout();
    }



}
