/*
 * Replacement for Firebase Storage, not served: the object gs://<bucket>/<path> is the file
 * <firebase.dir>/storage/<bucket>/<path>.
 */
package com.google.firebase.storage;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;

public class FirebaseStorage {

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(new File(new File(FirebaseRemoteConfig.folder(), "storage"), url.replaceFirst("^gs://", "")));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }
}
