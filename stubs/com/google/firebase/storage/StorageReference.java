// A stand-in for Firebase Storage's StorageReference, written from StorageHelper's calls.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {

        this.storage = storage;
        this.path = path;

    }

    /**
     * Both getBytes and putBytes finish at once in memory here, unlike Firebase, whose transfers
     * run asynchronously over the network.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {

        byte[] stored = storage.store.get(path);

        if(stored == null) {
            return Tasks.forException(new FileNotFoundException("nothing stored at " + path));
        }

        if(stored.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException(stored.length + " bytes exceed the limit of " + maxDownloadSizeBytes));
        }

        return Tasks.forResult(stored.clone());

    }

    public UploadTask putBytes(byte[] bytes) {

        storage.store.put(path, bytes.clone());

        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));

    }

}
