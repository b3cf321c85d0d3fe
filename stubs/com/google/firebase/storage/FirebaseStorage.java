// A stand-in for Firebase Storage's FirebaseStorage, written from StorageHelper's calls: keeps uploads in memory.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Map<String, byte[]> store = new ConcurrentHashMap<>();

    public static synchronized FirebaseStorage getInstance() {

        if(instance == null) {
            instance = new FirebaseStorage();
        }

        return instance;

    }

    public StorageReference getReference() {

        return new StorageReference(this, "/");

    }

}
