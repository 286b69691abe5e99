/*
 * Decides whether a newer script and resource bundle exists for the built-in version name "1.1.4".
 * If so, it downloads the bundle as a zip from Firebase Storage, unpacks it into the engine's
 * writable path and records the applied version in shared preferences. The expected call order is
 * checkHotUpdate, updateRemoteJsonStr, isNeedHotUpdate, then readyToHotUpdate: checkHotUpdate sets
 * currentAppHotVersionCode from the stored record, and the later calls parse remoteJsonData
 * against it. When the stored name differs from the built-in one, the record is cleared and the
 * res and src folders are deleted. Start, success and failure are reported to the script layer on
 * the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseHotUpdateBridge {
    /**
     * Created on the first getInstance call. All callers share its fields, such as remoteJsonData
     * and currentAppHotVersionCode.
     */
    private static FirebaseHotUpdateBridge _instance = null;
    private static int MAX_NUM;

    public static FirebaseHotUpdateBridge getInstance() {
        if(_instance == null) {
            _instance = new FirebaseHotUpdateBridge();
        }
        return _instance;
    }

    public Activity activity = null;


    public String TAG = "FirebaseConfigBridge";

    /**
     * This is the same preferences file name FirebaseStorageBridge uses, so both bridges keep
     * their keys in one file.
     */
    public String sharedPreferencesTag = "TalefunPublihSharedPreferences";
    public String hotUpdateVersionName = "hotUpdateVersionName";
    public String hotUpdateVersionCode = "hotUpdateVersionCode";


    //当前应用所使用的版本号
    private String currentAppVersionName = "";
    /**
     * Hot-update version now applied. 0 means none, so any remote version above 0 counts as newer.
     */
    private int currentAppHotVersionCode = 0;

    //远程json
    private String remoteJsonData = "";

    //当前尝试热更新的次数
    private int curTryHotUpdateNum = 0;


    /**
     * Only logs. The argument is not kept, and the activity field stays null.
     */
    public void init(Activity activity){
        Log.d(TAG,"init !!!");
    }

    /**
     * Returns false for a directory or a missing path; otherwise returns whether the delete
     * succeeded.
     */
    public  boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Works depth-first, removing children before the directory itself, because File.delete fails
     * on a non-empty directory. The first failure stops the walk and returns false, and anything
     * already deleted stays deleted.
     */
    public boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    //获取保存的版本
    public int getLocalVersion(){
        // Defaults to 0 when nothing is stored, which checkHotUpdate treats as no hot update
        // applied.
        SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);
        int versionCode = sharedPreferences.getInt(hotUpdateVersionCode, 0);
        return versionCode;
    }

    //重置保存的版本
    public void clearLocalVersion(){
        SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes 0 and an empty name, the same defaults the readers use for a missing record.
        // commit writes synchronously, so the reset is on disk before the next step.
        editor.putInt(hotUpdateVersionCode ,0 );
        editor.putString(hotUpdateVersionName, "");
        editor.commit();
    }

    //删除原来热更新加下来的所有列表
    public void deleteHotUpdateFiles(){
        // Only these two folders are removed; any other file that UnZipFolder wrote at the
        // writable root stays.
        String path = Cocos2dxHelper.getWritablePath();
        deleteDirectory(path + "/res");
        deleteDirectory(path + "/src");
    }


    //检测是否需要热更新
    public void checkHotUpdate(){
        //本地版本
        int localVersion =  getLocalVersion();
        Log.d(TAG, "检测是否更过!!!: "+localVersion);
        // A stored code of 0 means no update was applied, so there is nothing to validate.
        if(localVersion>0){
            //之前热更新的版本号
            SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);
            String updateVersionName = sharedPreferences.getString(hotUpdateVersionName,"");
            // Built-in version name that the stored name must match. The same literal keys the
            // remote JSON and forms the zip file name.
            String versionName = "1.1.4";
            Log.d(TAG, "updateVersionName = "+updateVersionName);
            Log.d(TAG, "versionName = "+versionName);

            /*
            * 如果App更新到了更高的版本，就先删除之前下载的文件，否则会有错误
            * */
            if(versionName.equals(updateVersionName)){
                currentAppHotVersionCode = localVersion;
            }
            else{
                deleteHotUpdateFiles();
                clearLocalVersion();
                currentAppHotVersionCode = 0;
            }
        }
        else{
            currentAppHotVersionCode = 0;
        }
    }


    //准备进行热更新的操作
    public void readyToHotUpdate(){

        try {
            // Parses remoteJsonData again. Malformed JSON, or a missing "1.1.4" object or version
            // field, lands in the catch below and reports failure to the script layer.
            JSONObject rootObj = new JSONObject(remoteJsonData);
            final JSONObject versionObj = rootObj.getJSONObject("1.1.4");
            final int v = versionObj.getInt("version");

            // Returns with no callback to the script layer when the remote version is lower than
            // the applied one.
            if(v<currentAppHotVersionCode){
                return;
            }
            else{
                Log.d(TAG, "进行热更新。。。");
                // For example, remote version 7 gives "1.1.4.7.zip", read from the hotupdate
                // folder of the bucket named by google_could_path.
                String zipFileName = "1.1.4."+v+".zip";
                String googleCloudPath = rootObj.getString("google_could_path");
                FirebaseStorage firebaseStorage = FirebaseStorage.getInstance(googleCloudPath);
                StorageReference storageReference = firebaseStorage.getReference().child("hotupdate").child(zipFileName);
                Log.d(TAG, googleCloudPath);
                Log.d(TAG, "zipFileName = "+zipFileName);

                // The start callback goes out before the download begins, so the script layer
                // hears it even if the download then fails.
                onStartDownLoad();

                // getBytes holds the whole file in memory and fails once it exceeds the 10 MiB
                // limit; that failure goes to the failure listener.
                storageReference.getBytes(10 * 1024 * 1024L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                        Log.d(TAG, "热更新成功: "+v);
                        try {
                            // If unzipping fails part-way, files already written stay, and the
                            // version record is not updated, so the next check still sees the old
                            // version.
                            UnZipFolder(inputStream);

                            SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Written only after a full unzip. It pairs the new code with the
                            // built-in name so that checkHotUpdate accepts it on the next launch.
                            editor.putInt(hotUpdateVersionCode ,v );
                            editor.putString(hotUpdateVersionName ,"1.1.4" );
                            editor.commit();

                            int savedVersion = sharedPreferences.getInt(hotUpdateVersionCode, v);
                            Log.d(TAG, "ddd: "+savedVersion);

                            // force comes from the remote JSON. If it is missing, the
                            // JSONException is caught below and reported as an unzip failure,
                            // although files and version are already saved.
                            onDownloadSuccess(versionObj.getInt("force"));
                        } catch (Exception e) {
                            Log.d(TAG,"解压失败");
                            onUnzipFail();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onDownloadFail();
                        Log.d(TAG, e.toString());
                        Log.d(TAG,"需要进行热更新失败");
                    }
                });
            }

        } catch (JSONException e) {
            hotUpdateFail();
        }
    }

    /**
     * Must be called before isNeedHotUpdate and readyToHotUpdate, since both parse this string.
     */
    public void updateRemoteJsonStr(String jsonStr){
        remoteJsonData = jsonStr;
    }

    //判断本次是否需要热更新
    public boolean isNeedHotUpdate(){
        // Any parse error or missing field yields false, so a bad remote value means no hot update
        // and the caller goes on to stage checks. For example, remote 3 against current 2 is true,
        // and 2 against 2 is false.
        boolean isNeed = false;
        try {
            JSONObject rootObj = new JSONObject(remoteJsonData);
            JSONObject versionObj = rootObj.getJSONObject("1.1.4");
            int v = versionObj.getInt("version");
            if(v>currentAppHotVersionCode){
                isNeed = true;
            }
        } catch (JSONException e) {

        }
        return isNeed;
    }


    //开始下载的回调
    public void onStartDownLoad() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("talefun.SDKManager.hotUpdateManager.onStartDownload()");
            }
        });
    }

    //热更新成功的回调
    public void onDownloadSuccess(final int force) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // %d puts force into the call as a bare number.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.hotUpdateManager.onHotUpdateSuccess(%d)",force));
            }
        });
    }

    //下载失败的回调
    public void onDownloadFail() {
        // Download and unzip failures both reach the same script callback, so the script side
        // cannot tell them apart.
        hotUpdateFail();
    }

    //解压失败的回调
    public void onUnzipFail() {
        hotUpdateFail();
    }


    private void hotUpdateFail(){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("talefun.SDKManager.hotUpdateManager.onHotUpdateFail()");
            }
        });
    }



    //解压
    private void UnZipFolder(final InputStream inputStream) throws Exception {
        // Entries are written relative to the engine's writable path, so the zip's top-level
        // folders land directly under it.
        String dstPathTemp = Cocos2dxHelper.getWritablePath();
        ZipInputStream inZip = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        String szName;
        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = entryFile(dstPathTemp, szName);
                    folder.mkdirs();
                } else {
                    File file = entryFile(dstPathTemp, szName);
                    // An existing file is overwritten, because FileOutputStream truncates it when
                    // opened.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
            // Both streams are closed even on failure; the caller's input stream is closed here
            // too.
            inputStream.close();
        }
    }

    /**
     * Resolves both paths canonically, following ".." segments and symlinks, and throws
     * IOException for any entry that lands outside basePath, which aborts the whole unzip. For
     * example, with base /data/w, entry ../x resolves to /data/x and is rejected, while res/a.js
     * gives /data/w/res/a.js and passes.
     */
    private static File entryFile(String basePath, String name) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        File file = new File(basePath + File.separator + name);
        String path = file.getCanonicalPath();
        // Adding the separator stops a sibling such as /data/w2 from matching base /data/w on
        // prefix alone.
        if (!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Zip entry outside target folder: " + name);
        }
        return file;
    }

}
