/*
 * Fetches and activates Firebase Remote Config, then drives the update chain. On success it passes
 * the gc_hotupdate_config value to FirebaseHotUpdateBridge. Only when no code hot update is
 * pending does it move on to stage data in FirebaseStorageBridge and send the quoted ab_test value
 * to the script layer. A failed fetch is retried through loadRemoteConfigAgain. The static
 * activity must be set by init before loadRemoteConfig runs, because the listener is bound to it.
 * It also fetches or deletes the instance-ID token, and posts the token to the script engine on
 * the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FirebaseConfigBridge {
    public  static String TAG = "FirebaseConfigBridge";
    public static Activity activity;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Counts failed fetches since the last init, which resets it so each init gets a fresh retry
     * budget.
     */
    public static int loadRemoteCount = 0;

    public static String remoteData = "";
    /**
     * Resets the retry counter before the first fetch. Calling loadRemoteConfig directly leaves
     * the counter as it was.
     */
    public  static void init(Activity activity){
        loadRemoteCount =0;
        FirebaseConfigBridge.activity = activity;
        loadRemoteConfig();
    }

    /**
     * Runs after each failed fetch. At counts 1 and 2 it starts another fetch, and at count 3 it
     * stops, so one init makes at most three fetch attempts.
     */
    private static void loadRemoteConfigAgain(){
        loadRemoteCount++;
        if(loadRemoteCount<3){
            loadRemoteConfig();
        }
    }

    public static void loadRemoteConfig(){
        // Passing activity ties the listener to that activity's lifecycle, so the callback is
        // dropped once the activity stops.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG,"开始检测是否需要热更新");
                    // The hot-update bridge must check its stored version before the remote JSON
                    // is compared, because checkHotUpdate sets the version that isNeedHotUpdate
                    // compares against.
                    FirebaseHotUpdateBridge.getInstance().init(activity);
                    FirebaseHotUpdateBridge.getInstance().checkHotUpdate();
                    String remoteData = FirebaseRemoteConfig.getInstance().getString("gc_hotupdate_config");
                    FirebaseHotUpdateBridge.getInstance().updateRemoteJsonStr(remoteData);
                    // When a code hot update is pending, the stage checks and the A/B value are
                    // skipped on this run.
                    if(FirebaseHotUpdateBridge.getInstance().isNeedHotUpdate()){
                        Log.d(TAG,"需要进行热更新");
                        FirebaseHotUpdateBridge.getInstance().readyToHotUpdate();
                    }
                    else{
                        Log.d(TAG,"本次不需要热更新，开始检测是否需要关卡热更新");
                        // updateStageParam must come before isNeedDownload, since it replaces the
                        // config that isNeedDownload reads. A set_group_id of 0 keeps the old
                        // config.
                        FirebaseStorageBridge.updateStageParam();
                        if (FirebaseStorageBridge.isNeedDownload()){
                            FirebaseStorageBridge.downloadStorage();
                        }
                        String abTest = FirebaseRemoteConfig.getInstance().getString("ab_test");
                        // quote wraps the value in double quotes and escapes it, so it can be
                        // spliced into the script call as a string literal; for example, abc
                        // becomes "abc".
                        String jsonStr  = JSONObject.quote(abTest);
                        Log.d(TAG, "ABTest: 远程配置" +jsonStr);
                        // Script evaluation is queued onto the engine's GL thread rather than run
                        // in this listener.
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.setFirebaseRemoteConfig(%s)",jsonStr));
                            }
                        });
                    }
                } else {
                    loadRemoteConfigAgain();
                }
            }
        });
    }



    public static void getFirebaseToken(){
        try {
            Log.d(TAG, "........1111..........");
            // The token arrives later on the listener, so this method returns before the token is
            // known.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult().getToken();
                        Log.d(TAG, "Token: [" + token + "]");
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // the token is passed to JS as a string literal
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.setFirebaseToken('%s')",token));
                            }
                        });

                    } else {
                        Log.d(TAG, "..................");
                        task.getException().printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void deleteFirebaseToken(){
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
        }
    }

}
