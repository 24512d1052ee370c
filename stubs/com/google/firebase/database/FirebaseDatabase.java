// Stand-in for the Firebase Realtime Database client, which no registry here serves. The database
// is one JSON document in a file: stubs/database.json, or the file the system property
// firebase.database names.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private boolean used;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The file is the persisted copy already, so there is nothing to switch on; as with the real
     * client, this is refused once the instance has been used.
     */
    public void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new IllegalStateException("setPersistenceEnabled() called after the database was used");
        }
    }

    public DatabaseReference getReference(String path) {
        used = true;
        return new DatabaseReference(path);
    }
}
