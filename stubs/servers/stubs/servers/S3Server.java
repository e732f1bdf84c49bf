// Stands in for Amazon S3, as the AWS Android S3 client (2.16.x) speaks to it with path-style
// access and its endpoint set to this server, on a loopback port for tests. Buckets and objects
// are kept in memory: create/check/delete a bucket, put (plain or aws-chunked body), get and head
// (also through a presigned URL, whose expiry is checked), and delete an object. Signatures are not
// checked.
package stubs.servers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class S3Server {

    /** One stored object. */
    public static class StoredObject {
        public final byte[] data;
        public final String contentType;
        public final String etag;
        public final Date lastModified;

        StoredObject(byte[] data, String contentType, String etag, Date lastModified) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
            this.lastModified = lastModified;
        }
    }

    private final HttpServer server;
    private final Map<String, Map<String, StoredObject>> buckets = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private S3Server(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static S3Server start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        S3Server s3 = new S3Server(http);
        http.createContext("/", s3::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "S3Server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return s3;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The endpoint to give the client (with path-style access on). */
    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    public boolean hasBucket(String bucket) {
        return buckets.containsKey(bucket);
    }

    /** The stored object, or null. */
    public StoredObject getObject(String bucket, String key) {
        Map<String, StoredObject> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    /** Keys in a bucket, sorted (empty when the bucket is missing). */
    public List<String> getKeys(String bucket) {
        Map<String, StoredObject> objects = buckets.get(bucket);
        return objects == null ? new ArrayList<>() : new ArrayList<>(new TreeMap<>(objects).keySet());
    }

    /** Method, path and query of every request received, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> params = parseQuery(rawQuery);
        try {
            String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            int slash = path.indexOf('/');
            String bucket = decode(slash < 0 ? path : path.substring(0, slash));
            String key = slash < 0 || slash == path.length() - 1 ? null : decode(path.substring(slash + 1));
            if (bucket.isEmpty()) {
                listBuckets(exchange, method);
                return;
            }
            String expired = checkExpiry(params);
            if (expired != null) {
                error(exchange, method, 403, "AccessDenied", expired, bucket, key);
                return;
            }
            if (key == null) bucketRequest(exchange, method, bucket, params);
            else objectRequest(exchange, method, bucket, key, params);
        } catch (RuntimeException e) {
            error(exchange, method, 400, "InvalidRequest", String.valueOf(e.getMessage()), null, null);
        }
    }

    // ---- buckets ----

    private void listBuckets(HttpExchange exchange, String method) throws IOException {
        if (!method.equals("GET")) {
            error(exchange, method, 405, "MethodNotAllowed", "The specified method is not allowed", null, null);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ListAllMyBucketsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                + "<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner><Buckets>");
        for (String name : new TreeMap<>(buckets).keySet()) {
            xml.append("<Bucket><Name>").append(escape(name)).append("</Name><CreationDate>")
                    .append(iso(new Date())).append("</CreationDate></Bucket>");
        }
        xml.append("</Buckets></ListAllMyBucketsResult>");
        sendXml(exchange, 200, xml.toString());
    }

    private void bucketRequest(HttpExchange exchange, String method, String bucket, Map<String, String> params)
            throws IOException {
        readBody(exchange);
        Map<String, StoredObject> objects = buckets.get(bucket);
        switch (method) {
            case "PUT":
                if (!bucket.matches("[a-z0-9][a-z0-9.-]{1,61}[a-z0-9]")) {
                    error(exchange, method, 400, "InvalidBucketName", "The specified bucket is not valid.", bucket, null);
                    return;
                }
                buckets.putIfAbsent(bucket, new ConcurrentHashMap<>());
                exchange.getResponseHeaders().set("Location", "/" + bucket);
                sendEmpty(exchange, 200);
                return;
            case "HEAD":
                if (objects == null) error(exchange, method, 404, "NoSuchBucket", "The specified bucket does not exist", bucket, null);
                else sendEmpty(exchange, 200);
                return;
            case "DELETE":
                if (objects == null) {
                    error(exchange, method, 404, "NoSuchBucket", "The specified bucket does not exist", bucket, null);
                } else if (!objects.isEmpty()) {
                    error(exchange, method, 409, "BucketNotEmpty", "The bucket you tried to delete is not empty", bucket, null);
                } else {
                    buckets.remove(bucket);
                    sendEmpty(exchange, 204);
                }
                return;
            case "GET":
                if (objects == null) {
                    error(exchange, method, 404, "NoSuchBucket", "The specified bucket does not exist", bucket, null);
                } else if (params.containsKey("acl")) {
                    sendXml(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                            + "<AccessControlPolicy xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                            + "<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner><AccessControlList>"
                            + "<Grant><Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"CanonicalUser\">"
                            + "<ID>stub</ID><DisplayName>stub</DisplayName></Grantee><Permission>FULL_CONTROL</Permission></Grant>"
                            + "</AccessControlList></AccessControlPolicy>");
                } else if (params.containsKey("location")) {
                    sendXml(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                            + "<LocationConstraint xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"/>");
                } else {
                    listObjects(exchange, bucket, objects, params);
                }
                return;
            default:
                error(exchange, method, 405, "MethodNotAllowed", "The specified method is not allowed", bucket, null);
        }
    }

    private void listObjects(HttpExchange exchange, String bucket, Map<String, StoredObject> objects,
                             Map<String, String> params) throws IOException {
        String prefix = params.getOrDefault("prefix", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>")
                .append(escape(bucket)).append("</Name><Prefix>").append(escape(prefix))
                .append("</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
        for (Map.Entry<String, StoredObject> e : new TreeMap<>(objects).entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            xml.append("<Contents><Key>").append(escape(e.getKey())).append("</Key><LastModified>")
                    .append(iso(e.getValue().lastModified)).append("</LastModified><ETag>&quot;")
                    .append(e.getValue().etag).append("&quot;</ETag><Size>").append(e.getValue().data.length)
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        xml.append("</ListBucketResult>");
        sendXml(exchange, 200, xml.toString());
    }

    // ---- objects ----

    private void objectRequest(HttpExchange exchange, String method, String bucket, String key,
                               Map<String, String> params) throws IOException {
        Map<String, StoredObject> objects = buckets.get(bucket);
        if (objects == null) {
            readBody(exchange);
            error(exchange, method, 404, "NoSuchBucket", "The specified bucket does not exist", bucket, key);
            return;
        }
        switch (method) {
            case "PUT": {
                Headers headers = exchange.getRequestHeaders();
                byte[] body = readBody(exchange);
                String encoding = headers.getFirst("Content-Encoding");
                String sha = headers.getFirst("x-amz-content-sha256");
                if ((encoding != null && encoding.contains("aws-chunked"))
                        || (sha != null && sha.startsWith("STREAMING-"))) {
                    body = decodeChunked(body);
                }
                String contentType = headers.getFirst("Content-Type");
                StoredObject object = new StoredObject(body, contentType == null ? "binary/octet-stream" : contentType,
                        md5Hex(body), new Date());
                objects.put(key, object);
                exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
                sendEmpty(exchange, 200);
                return;
            }
            case "GET":
            case "HEAD": {
                readBody(exchange);
                StoredObject object = objects.get(key);
                if (object == null) {
                    error(exchange, method, 404, "NoSuchKey", "The specified key does not exist.", bucket, key);
                    return;
                }
                Headers out = exchange.getResponseHeaders();
                out.set("Content-Type", params.getOrDefault("response-content-type", object.contentType));
                for (String header : new String[]{"Content-Disposition", "Cache-Control", "Content-Encoding", "Content-Language", "Expires"}) {
                    String value = params.get("response-" + header.toLowerCase(Locale.ROOT));
                    if (value != null) out.set(header, value);
                }
                out.set("ETag", "\"" + object.etag + "\"");
                out.set("Last-Modified", rfc1123(object.lastModified));
                out.set("Accept-Ranges", "bytes");
                if (method.equals("HEAD")) {
                    out.set("Content-Length", String.valueOf(object.data.length));
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                } else {
                    exchange.sendResponseHeaders(200, object.data.length == 0 ? -1 : object.data.length);
                    try (OutputStream o = exchange.getResponseBody()) {
                        o.write(object.data);
                    }
                }
                return;
            }
            case "DELETE":
                readBody(exchange);
                objects.remove(key);
                sendEmpty(exchange, 204);
                return;
            default:
                readBody(exchange);
                error(exchange, method, 405, "MethodNotAllowed", "The specified method is not allowed", bucket, key);
        }
    }

    /** Null when the request is not presigned or still valid, else why it is refused. */
    private static String checkExpiry(Map<String, String> params) {
        long now = System.currentTimeMillis();
        if (params.containsKey("X-Amz-Expires") && params.containsKey("X-Amz-Date")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                long signed = format.parse(params.get("X-Amz-Date")).getTime();
                long expires = signed + Long.parseLong(params.get("X-Amz-Expires")) * 1000L;
                return now > expires ? "Request has expired" : null;
            } catch (ParseException | NumberFormatException e) {
                return "Invalid presigned date";
            }
        }
        if (params.containsKey("Expires") && (params.containsKey("Signature") || params.containsKey("AWSAccessKeyId"))) {
            try {
                return now > Long.parseLong(params.get("Expires")) * 1000L ? "Request has expired" : null;
            } catch (NumberFormatException e) {
                return "Invalid Expires";
            }
        }
        return null;
    }

    /** aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with a 0-size chunk. */
    private static byte[] decodeChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = indexOfCrlf(body, pos);
            if (lineEnd < 0) throw new IllegalArgumentException("Bad aws-chunked body");
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) break;
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrlf(byte[] data, int from) {
        for (int i = from; i + 1 < data.length; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n') return i;
        }
        return -1;
    }

    // ---- helpers ----

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String rfc1123(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void error(HttpExchange exchange, String method, int code, String errorCode, String message,
                              String bucket, String key) throws IOException {
        if (method.equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>")
                .append(errorCode).append("</Code><Message>").append(escape(message)).append("</Message>");
        if (bucket != null) xml.append("<BucketName>").append(escape(bucket)).append("</BucketName>");
        if (key != null) xml.append("<Key>").append(escape(key)).append("</Key>");
        xml.append("<RequestId>").append(Long.toHexString(System.nanoTime())).append("</RequestId></Error>");
        sendXml(exchange, code, xml.toString());
    }

    private static void sendXml(HttpExchange exchange, int code, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendEmpty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
