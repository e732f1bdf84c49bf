// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database; not on
// Maven Central): thrown for a path or value the database cannot hold.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
