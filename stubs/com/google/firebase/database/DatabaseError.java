// Stand-in for the Firebase Realtime Database client: a failed read.
package com.google.firebase.database;

public class DatabaseError {
}
