// Stand-in for the Firebase Realtime Database client, which no registry here serves. The database
// is one JSON document in a file: stubs/database.json, or the file the system property
// firebase.database names.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The file is the persisted copy already, so there is nothing to switch on. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
