/*
 * Wraps Firebase Storage byte transfers behind a reusable client that reports outcomes through
 * FileUtils.ResultCallback. The client takes the root StorageReference at construction. Code in
 * this package derives child references from getReference, sets the callback and extra-data
 * fields, then calls download or upload. Results arrive asynchronously from Task listeners as a
 * FileUtils.Event bundle: downloads and failures put the bytes or the exception first, then merge
 * in successData or failureData, while an upload success carries only the extra data. Downloads
 * can be run through FileUtils.decodeBytes, and uploads always go through FileUtils.encodeBytes.
 */
package com.jalbevex.texttospeech;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class StorageHelper {

    public static class StorageClient {

        StorageReference reference;

        /**
         * Package-private, so only code in this package can set them; a null callback silently
         * drops that outcome.
         */
        FileUtils.ResultCallback onSuccessCallback;
        FileUtils.ResultCallback onFailureCallback;

        /**
         * Appended to each result bundle after its first element, and reused for every later
         * transfer on this client until changed.
         */
        FileUtils.Event<Object> successData;
        FileUtils.Event<Object> failureData;

        public StorageClient() {

            try {

                // If the Firebase call throws, the exception is printed and reference stays null,
                // so getReference then returns null.
                this.reference = FirebaseStorage.getInstance().getReference();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        public StorageReference getReference() { return this.reference; }


        /**
         * Downloads with decoding turned on.
         */
        public void download(StorageReference reference) {

            this.download(reference, true);

        }

        public void download(StorageReference reference, boolean decode) {

            if(reference == null) {
                return;
            }

            // getBytes caps the download at 1024 * 1024 = 1,048,576 bytes; a larger object makes
            // the task fail and ends in the failure listener.
            reference.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {

                @Override
                public void onSuccess(byte[] bytes) {

                    try {

                        // With no success callback set, the bytes are neither decoded nor
                        // packaged.
                        if(StorageClient.this.onSuccessCallback != null) {

                            FileUtils.Event<Object> result = new FileUtils.Event<>();

                            // The return value of decodeBytes is unused, so the bundle carries the
                            // same array object that was downloaded.
                            if(decode)
                                FileUtils.decodeBytes(bytes);

                            result.add(bytes);

                            if(StorageClient.this.successData != null) {

                                result.mergeFrom(StorageClient.this.successData);

                            }

                            StorageClient.this.onSuccessCallback.onResult(result);

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            }).addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(Exception e) {

                    try {

                        // The failure bundle holds the exception at index 0, followed by any
                        // failureData.
                        if(onFailureCallback != null) {

                            FileUtils.Event<Object> result = new FileUtils.Event<>();

                            result.add(e);

                            if(StorageClient.this.failureData != null) {

                                result.mergeFrom(StorageClient.this.failureData);

                            }

                            StorageClient.this.onFailureCallback.onResult(result);

                        }

                    } catch (Exception e2) {

                        e2.printStackTrace();

                    }

                }

            });

        }

        public void upload(byte[] bytes, StorageReference reference) {

            if(bytes == null || reference == null) {

                return;

            }

            // Called on the caller's array before putBytes, with its return value unused; putBytes
            // receives the same array object the caller supplied.
            FileUtils.encodeBytes(bytes);

            UploadTask uploader = reference.putBytes(bytes);

            // Only one of the two listeners runs for a given upload, once the task completes.
            uploader.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    try {

                        if(onFailureCallback != null) {

                            FileUtils.Event<Object> result = new FileUtils.Event<>();

                            result.add(e);

                            if(failureData != null) {

                                result.mergeFrom(failureData);

                            }

                            onFailureCallback.onResult(result);

                        }

                    } catch (Exception e2) {

                        e2.printStackTrace();

                    }

                }

            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    if(onSuccessCallback != null) {

                        // Passes successData itself, or an empty bundle when none is set. The
                        // snapshot is not forwarded.
                        onSuccessCallback.onResult(successData != null ? successData : new FileUtils.Event<Object>());

                    }

                }
            });

        }

    }

}
