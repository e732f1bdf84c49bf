// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database; not on
// Maven Central): a location in the in-memory FirebaseDatabase that reads and writes its tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** A location below this one; the path may hold several segments split by "/". */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.split(path, pathString));
    }

    /** A new child whose generated key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return database.getReference();
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    /** Replaces the value here; null removes it. */
    public Task<Void> setValue(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.set(path, value);
        complete(listener);
    }

    /** Writes each entry at its (relative, possibly multi-segment) path, all in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        database.update(path, update);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        database.update(path, update);
        complete(listener);
    }

    public Task<Void> removeValue() {
        database.set(path, null);
        return Tasks.forResult(null);
    }

    public void removeValue(CompletionListener listener) {
        database.set(path, null);
        complete(listener);
    }

    private void complete(final CompletionListener listener) {
        if (listener == null) return;
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "memory://firebase" + FirebaseDatabase.join(path);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
