// Stand-in for the Firebase Realtime Database client: a node as read, an object as a Map, a
// string as a String, a missing node as null.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
