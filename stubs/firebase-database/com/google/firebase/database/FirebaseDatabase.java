// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database; not on
// Maven Central). Written from the app's callers: one process-wide database that keeps its tree in
// memory, answers reads from it and fires the value/child listeners registered on its paths.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the whole database as an in-memory tree for the process, with no server, persistence or
 * FirebaseApp. getInstance works without any initialized app, unlike the real class, which throws
 * IllegalStateException when no default FirebaseApp exists.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();

    /**
     * The whole tree. Inner nodes are TreeMaps (children sorted by key), leaves are String,
     * Boolean, Long or Double. A published node is never changed: every write builds new maps
     * along its path, so an old root stays a true picture of the tree before the write.
     */
    private Map<String, Object> root = null;

    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(Collections.<String>emptyList(), path));
    }

    static List<String> split(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        if (path == null) throw new NullPointerException("path");
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid path segment: " + segment);
            }
            result.add(segment);
        }
        return result;
    }

    // ---- reads ----

    synchronized Object read(List<String> path) {
        return get(root, path);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    // ---- writes ----

    void set(List<String> path, Object value) {
        Map<List<String>, Object> writes = new java.util.LinkedHashMap<>();
        writes.put(path, normalize(value));
        apply(writes);
    }

    void update(List<String> path, Map<String, Object> children) {
        Map<List<String>, Object> writes = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            writes.put(split(path, e.getKey()), normalize(e.getValue()));
        }
        apply(writes);
    }

    private void apply(Map<List<String>, Object> writes) {
        Map<String, Object> before;
        Map<String, Object> after;
        List<Registration> targets;
        synchronized (this) {
            before = root;
            Object node = root;
            for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
                node = put(node, e.getKey(), 0, e.getValue());
            }
            root = asMap(node);
            after = root;
            targets = new ArrayList<>(registrations);
        }
        for (Registration r : targets) {
            Object oldValue = get(before, r.path);
            Object newValue = get(after, r.path);
            if (Objects.equals(oldValue, newValue)) continue;
            if (r.valueListener != null) {
                deliverValue(r, newValue);
            } else {
                deliverChildEvents(r, asMap(oldValue), asMap(newValue));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : null;
    }

    /** Returns a new node holding value at path below node; empty maps become null. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        // Children sit in a TreeMap ordered as plain strings, so key "10" comes before "2" in
        // getChildren, child events and previousChildName. The real database instead orders keys
        // that parse as 32-bit integers numerically, ahead of all other keys.
        Map<String, Object> copy = asMap(node) == null ? new TreeMap<String, Object>()
                : new TreeMap<>(asMap(node));
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    /** Turns what a caller writes into the tree's own form. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : Collections.unmodifiableMap(map);
        }
        if (value instanceof Collection) return normalizeList(new ArrayList<>((Collection<Object>) value));
        // Arrays are stored here like lists, as maps keyed by index. The real client refuses to
        // serialize an array and throws a DatabaseException asking for a List instead.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
            return normalizeList(list);
        }
        if (value instanceof JsonElement) return fromJson((JsonElement) value);
        // Any other object is written as its fields, as Gson sees them.
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object normalizeList(List<Object> list) {
        Map<String, Object> map = new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {
            Object child = normalize(list.get(i));
            if (child != null) map.put(String.valueOf(i), child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E18) return (long) d;
            return d;
        }
        if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        String text = n.toString();
        if (text.matches("-?\\d+")) return Long.parseLong(text);
        return number(Double.parseDouble(text));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return number(p.getAsNumber());
            return p.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : element.getAsJsonArray()) list.add(e);
            return normalizeList(list);
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
            Object child = fromJson(e.getValue());
            if (child != null) map.put(e.getKey(), child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    /** The tree node as Gson's tree, for DataSnapshot.getValue(Class). */
    @SuppressWarnings("unchecked")
    static JsonElement toJson(Object node) {
        if (node == null) return com.google.gson.JsonNull.INSTANCE;
        if (node instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                object.add(e.getKey(), toJson(e.getValue()));
            }
            return object;
        }
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        return new JsonPrimitive(node.toString());
    }

    // ---- listeners ----

    static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;

        Registration(List<String> path, ValueEventListener valueListener,
                     ChildEventListener childListener, boolean once) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener, null, once);
        Object current;
        synchronized (this) {
            if (!once) registrations.add(r);
            current = get(root, path);
        }
        deliverValue(r, current);
    }

    void addChildListener(List<String> path, ChildEventListener listener) {
        Registration r = new Registration(path, null, listener, false);
        Object current;
        synchronized (this) {
            registrations.add(r);
            current = get(root, path);
        }
        deliverChildEvents(r, null, asMap(current));
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                registrations.remove(i);
            }
        }
    }

    private synchronized boolean isActive(Registration r) {
        return r.once || registrations.contains(r);
    }

    private void deliverValue(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, r.path), value);
        post(new Runnable() {
            @Override
            public void run() {
                if (isActive(r)) r.valueListener.onDataChange(snapshot);
            }
        });
    }

    private void deliverChildEvents(final Registration r, Map<String, Object> before,
                                    Map<String, Object> after) {
        final DatabaseReference parent = new DatabaseReference(this, r.path);
        if (before != null) {
            for (final Map.Entry<String, Object> e : before.entrySet()) {
                if (after != null && after.containsKey(e.getKey())) continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive(r)) r.childListener.onChildRemoved(
                                new DataSnapshot(parent.child(e.getKey()), e.getValue()));
                    }
                });
            }
        }
        if (after == null) return;
        String previous = null;
        for (final Map.Entry<String, Object> e : after.entrySet()) {
            final String previousChildName = previous;
            previous = e.getKey();
            final boolean added = before == null || !before.containsKey(e.getKey());
            if (!added && Objects.equals(before.get(e.getKey()), e.getValue())) continue;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isActive(r)) return;
                    DataSnapshot child = new DataSnapshot(parent.child(e.getKey()), e.getValue());
                    if (added) r.childListener.onChildAdded(child, previousChildName);
                    else r.childListener.onChildChanged(child, previousChildName);
                }
            });
        }
    }

    /** Like the real client, callbacks run on the main thread (inline where there is none). */
    static void post(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        // Where there is no main looper, the callback runs inline on the writing thread, before
        // the write call returns. The real client always delivers callbacks on the main thread.
        if (main == null) runnable.run();
        else new Handler(main).post(runnable);
    }

    // ---- push ids ----

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static int pushSequence;
    private static final java.util.Random RANDOM = new java.util.Random();

    /** 20 characters that sort in the order the ids were made: time, sequence, random tail. */
    static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            pushSequence++;
        } else {
            pushSequence = 0;
        }
        lastPushTime = now;
        char[] id = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        // Within one millisecond this stub orders ids by a four-character sequence counter
        // followed by eight random characters. The real client keeps twelve random characters and
        // increments them instead, though both sort in creation order.
        int s = pushSequence;
        for (int i = 11; i >= 8; i--) {
            id[i] = PUSH_CHARS.charAt(s % 64);
            s /= 64;
        }
        for (int i = 12; i < 20; i++) id[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(id);
    }

    static String join(List<String> path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path) sb.append('/').append(s);
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
