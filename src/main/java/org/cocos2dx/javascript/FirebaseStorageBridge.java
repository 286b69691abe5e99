/*
 * Keeps stage data in step with remote config. updateStageParam reads set_group_id and
 * gc_stage_config into remoteConfig, and isNeedDownload compares that with the stored group and
 * version. downloadStorage fetches a zip, unpacks it into a per-group folder under the app's files
 * directory and records the new group and version. All state is static: init must run first,
 * because it creates remoteConfig and loads the stored record, and every other method reads
 * remoteConfig. Outcomes are reported to the script layer on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseStorageBridge {

	/**
	 * versionList and limitList are indexed by group id minus 1, so group 1 uses element 0. Both
	 * arrays stay null until setConfig fills them.
	 */
	public static class FirebaseConfigData{
		public String storagePath;
		public int storageGroupId;
		public int[] versionList;
		public int[] limitList;
	    public FirebaseConfigData(){
			storagePath = "";
			storageGroupId = 0;
		}
	}


	public static String TAG = "FirebaseStorageBridge";
	public static FirebaseConfigData remoteConfig;
	public static Activity activity = null;

	public static String downloadVersionKey = "downloadKey";
	public static String sharedPreferencesTag = "TalefunPublihSharedPreferences";

    private static final String levelDefaultName = "set";

	private static final int[] versionList = {};

	/**
	 * Group and version of the stage data last stored. initSetVersion loads them, setVersion
	 * updates them, and they are sent to the script layer when no download is needed.
	 */
	private static int localStorageGroupId = 1;
	private static int localStorageVersionId = 0;

	public static void init(Activity activity) {
		Log.d(TAG,"init !!!");
		FirebaseStorageBridge.activity = activity;
		// Installs an empty config with group 0 first, so isNeedDownload returns false until a
		// non-zero group is set in remoteConfig.
		setConfig("",0,new int[]{},new int[]{});
		initSetVersion();
	}

	/**
	 * Replaces remoteConfig with a new object rather than editing the old one. The arrays are
	 * stored by reference, not copied.
	 */
	public static void setConfig(final String storagePath, final int storageGroupId, final int[] versionList, final int[] limitList) {
				FirebaseConfigData config = new FirebaseConfigData();
				config.storagePath = storagePath;
				config.storageGroupId = storageGroupId;
				config.versionList = versionList;
				config.limitList = limitList;
				remoteConfig = config;
				Log.d(TAG,"setConfig ..... ");

	}


	public static boolean isNeedDownload() {

		// Group 0 means no stage config.
		if (remoteConfig.storageGroupId == 0) {
			return false;
		}

		// Guards the indexing below: group n needs at least n entries in each list, so group 3
		// with only two versions returns false.
		if (!(remoteConfig.versionList.length >= remoteConfig.storageGroupId && remoteConfig.limitList.length >= remoteConfig.storageGroupId)) {
			return false;
		}

		Log.d(TAG,"storageGroupId ="+remoteConfig.storageGroupId);
		Log.d(TAG,"remoteConfig.versionList ="+remoteConfig.versionList.length);
		boolean isNeedByVersion = false;
		// For example, stored version 2, versionList {4,5} and group 2 gives 2 < 5, so true.
		if(localStorageVersionId < remoteConfig.versionList[remoteConfig.storageGroupId-1])
			isNeedByVersion = true;

		boolean isNeedByGroup = false;
		// Switching group forces a download whatever the stored version is.
		if(localStorageGroupId != remoteConfig.storageGroupId){
			isNeedByGroup = true;
		}


		// The download goes ahead only when this fixed value is at least the group's limitList
		// entry.
		int curLimit = 114;
		int remoteLimit = remoteConfig.limitList[remoteConfig.storageGroupId-1];
		Log.d(TAG,"isNeedByVersion: +"+isNeedByVersion);
		Log.d(TAG,"isNeedByGroup: +"+isNeedByGroup);
		Log.d(TAG,"curLimit: +"+curLimit);
		Log.d(TAG,"remoteLimit: +"+remoteLimit);
		if(  (isNeedByGroup  || isNeedByVersion )&& curLimit >= remoteLimit){
			if(isNeedByGroup){
				// Resetting to 0 makes getStageFilename name the zip from 0 for the new group, for
				// example set_2_0_5.zip. This changes the static state before any download runs.
				localStorageVersionId = 0;
			}
			return true;
		}else{
			// When no download is needed, or the limit blocks it, the stored group and version are
			// sent to the script layer and false is returned.
			AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.StorageManager.onUpdateStageParam(%d, %d)",localStorageGroupId,localStorageVersionId));
                }
            });
			return false;
		}

	}


	public static void updateStageParam(){
		try{
			int setGroupId = (int)FirebaseRemoteConfig.getInstance().getLong("set_group_id");
			Log.d(TAG,"setGroupId = "+setGroupId);
			if(setGroupId == 0){
				return ;
			}
			String stageConfigStr = FirebaseRemoteConfig.getInstance().getString("gc_stage_config");
			JSONObject stageConfigObj = new JSONObject(stageConfigStr);
			JSONArray newVersionList = stageConfigObj.getJSONArray("new_version_list");
			JSONArray minAppVersionList = stageConfigObj.getJSONArray("min_app_list");
			// The loop reads min_app_list at each index of new_version_list, so a shorter
			// min_app_list throws JSONException. That exception is caught and the previous config
			// stays.
			int[] newVersions = new int[newVersionList.length()];
			int[] minAppVersions = new int[minAppVersionList.length()];
			for(int i=0;i<newVersionList.length();++i){
				newVersions[i] = newVersionList.getInt(i);
				minAppVersions[i] = minAppVersionList.getInt(i);
			}
			// Reached only after every value has parsed; any JSON error skips the replacement.
			setConfig(stageConfigObj.getString("google_could_path"), setGroupId, newVersions, minAppVersions);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	private static void initSetVersion(){

		// The record is JSON such as {"version_id":3,"group_id":2}. A missing or unparsable record
		// leaves both values at 0.
		String str = activity.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE).getString(downloadVersionKey,"");
		int versionNumber = 0;
		int groupId = 0;
		try
		{
			JSONObject obj = new JSONObject(str);
			versionNumber = obj.getInt("version_id");
			groupId = obj.getInt("group_id");
		}catch (JSONException exception) {
			//nothing to do
		}
		int tempVersionId = versionNumber;

		if(versionList.length >= remoteConfig.storageGroupId && remoteConfig.storageGroupId != 0){
			if(tempVersionId < versionList[remoteConfig.storageGroupId-1]){
				tempVersionId = versionList[remoteConfig.storageGroupId-1];
			}
		}

		localStorageGroupId = groupId;
		localStorageVersionId = tempVersionId;

		// Puts the stored group into remoteConfig, where it stays until updateStageParam replaces
		// the config.
		remoteConfig.storageGroupId = groupId;
	}

	/**
	 * Called only after a full unzip. It takes the group and version from remoteConfig as the new
	 * local state and stores them as JSON, the form initSetVersion reads back.
	 */
	private static void setVersion(){
		try{
			SharedPreferences.Editor editor = activity.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE).edit();

			localStorageGroupId = remoteConfig.storageGroupId;
			localStorageVersionId = remoteConfig.versionList[remoteConfig.storageGroupId-1];

			JSONObject obj = new JSONObject();
			obj.put("version_id",localStorageVersionId);
			obj.put("group_id",localStorageGroupId);
			String str = obj.toString();

			editor.putString(downloadVersionKey, str);
			editor.commit();
		}catch(JSONException e){


		}
	}

	private static String getStageFilename(){
		// Built from group, stored version and remote version; for example, group 2, stored 3 and
		// remote 5 give set_2_3_5.zip, read under storage/ in the bucket.
		return String.format("%s_%d_%d_%d.zip",levelDefaultName, remoteConfig.storageGroupId, localStorageVersionId,remoteConfig.versionList[remoteConfig.storageGroupId-1]);

	}




	public static void downloadStorage(){
String filename = getStageFilename();
        // storagePath names the bucket, taken from google_could_path in gc_stage_config.
        StorageReference storageReference = FirebaseStorage.getInstance(remoteConfig.storagePath)
                .getReference().child(String.format("storage/%s",filename));
Log.d(TAG,String.format("storage/%s",filename));

        final long TEN_MEGABYTES = 10 * 1024 * 1024;

        storageReference.getBytes(TEN_MEGABYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    // Unzips into a folder named set plus the group id, for example set2.
                    UnZipFolder(new ByteArrayInputStream(bytes), levelDefaultName + remoteConfig.storageGroupId);
                    // The record is written only after the unzip succeeds, so a failed unzip
                    // leaves the old version for the next check.
                    setVersion();

                    // Always reports 0 as force.
                    onDownLoadSuccess(0);
                    Log.d(TAG,"download level zip sucess !!!");
                }catch (Exception e) {
                    Log.d(TAG,"download level zip fails !!!");
                    onUnzipFail();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d(TAG,"download level zip fials !!!");
                Log.d(TAG, exception.toString());
                onDownloadFial();
            }
        });
	}

	/**
	 * Returns a path relative to set plus the stored group, for example set2/a.json. It reads
	 * localStorageGroupId, so it points at a new group only after setVersion.
	 */
	public static String getStagePath(String filename){
		return  getSetFolder() + "/" + filename;
	}

	//Private
	private static String getSetFolder(){
		return  levelDefaultName + localStorageGroupId ;
	}

	/**
	 * True when the path already exists or was just created. mkdir makes only the last segment, so
	 * a missing parent gives false.
	 */
	private static boolean isFolderExists(String strFolder)
	{
		boolean flag = false;
		File file = new File(strFolder);
		if (!file.exists())
		{
			if (file.mkdir())
			{
				flag = true;
			}
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	private static void UnZipFolder(final InputStream inputStream, final String foldername) throws IOException {

		// The target is the per-group folder in the app's internal files directory.
		String dstPathTemp = activity.getFilesDir().getAbsolutePath() + "/" + foldername;

        if(!isFolderExists(dstPathTemp)){
            return;
        }

		ZipInputStream inZip = new ZipInputStream(inputStream);
		ZipEntry zipEntry;
		String szName;
		try {
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
Log.d(TAG,"downloadAndZip--"+szName);
				if (zipEntry.isDirectory()) {
					//获取部件的文件夹名
					szName = szName.substring(0, szName.length() - 1);
					File folder = entryFile(dstPathTemp, szName);
					folder.mkdirs();
				} else {
Log.d(TAG,"downloadAndZip--"+dstPathTemp +  File.separator+ szName);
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
			// Closes the caller's stream as well, on success and on failure alike.
			inputStream.close();
		}

	}

	/**
	 * An entry resolving outside the group folder throws, which aborts the unzip; downloadStorage
	 * then reports it as an unzip failure.
	 */
	private static File entryFile(String basePath, String name) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		File file = new File(basePath + File.separator + name);
		String path = file.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return file;
	}


	private static String getWriteableStagePath(String relativePath){
		Log.d(TAG, Cocos2dxHelper.getWritablePath() + "/" +  getSetFolder() + "/" + relativePath);
		return Cocos2dxHelper.getWritablePath() + "/" +  getSetFolder() + "/" + relativePath;
	}


    public static void onDownLoadSuccess(final int force) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // %s writes the int force as decimal text.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.StorageManager.onDownloadSuccess(%s)",force));
            }
        });
    }

    /**
     * Each kind of failure has its own script callback, so download and unzip failures can be told
     * apart.
     */
    public static void onDownloadFial() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("talefun.SDKManager.StorageManager.onDownloadFail()");
            }
        });
    }

    public static void onUnzipFail() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("talefun.SDKManager.StorageManager.onUnZipFail()");
            }
        });
    }

}
