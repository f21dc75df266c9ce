// Stand-in backend (see BackendServer): the media store behind uploadParams, in place of signed cloud-storage uploads.
package backend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.node.ObjectNode;

/**
 * uploadParams hands out a signed URL on this server; a PUT there with that signature, before it
 * expires, stores the bytes, and a GET of the URL serves them back.
 */
public class Media {

    static final long UPLOAD_WINDOW_MS = 15 * 60 * 1000;
    static final String FILES = "/rest/media/files/";

    private final String baseUrl;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> contentTypes = new HashMap<String, String>();
    /** signature to the path it lets a PUT write */
    private final Map<String, String> signedPaths = new HashMap<String, String>();
    private final Map<String, Long> signatureExpiry = new HashMap<String, Long>();

    private BackendServer server;

    Media(BackendServer server, String baseUrl) {
        this.server = server;
        this.baseUrl = baseUrl;
    }

    boolean handle(Call call) throws IOException, Failure {
        if (call.is("GET", "/rest/media/s3/uploadParams")) {
            long userId = call.intParam("userId", 0);
            server.accounts.self(call, userId);
            String fileName = call.param("fileName");
            String type = call.param("uploadType");
            if (fileName == null || fileName.length() == 0 || fileName.contains("/") || !"PUT".equals(call.param("method"))) {
                throw new Failure(StatusCode.INVALID_DATA, "A file name and the PUT method are needed");
            }
            String path;
            if ("profile".equals(type)) {
                path = "user/" + userId + "/" + fileName;
            } else if ("feecha".equals(type)) {
                path = "feecha/" + userId + "/" + UUID.randomUUID().toString().substring(0, 8) + "_" + fileName;
            } else {
                throw new Failure(StatusCode.INVALID_DATA, "Unknown upload type " + type);
            }
            String signature = UUID.randomUUID().toString().replace("-", "");
            long expiry = System.currentTimeMillis() + UPLOAD_WINDOW_MS;
            signedPaths.put(signature, path);
            signatureExpiry.put(signature, expiry);
            ObjectNode params = Call.MAPPER.createObjectNode();
            params.put("signedUrl", url(path) + "?signature=" + signature);
            params.put("relativeMediaPath", path);
            params.put("fullMediaPath", url(path));
            params.put("urlExpiryTime", expiry);
            call.send(200, params);
        } else if (call.is("PUT", FILES + "**")) {
            String signature = call.param("signature");
            if (signature == null || !call.arg(0).equals(signedPaths.get(signature))
                    || signatureExpiry.get(signature) < System.currentTimeMillis()) {
                throw new Failure(StatusCode.AUTHORISATION_FAILED, "The upload URL is not valid");
            }
            // Each signature allows a single PUT here and is dropped once it is used, so a second
            // upload to the same URL is refused, while an S3 presigned URL can be used again until
            // it expires.
            signedPaths.remove(signature);
            files.put(call.arg(0), call.bytes());
            contentTypes.put(call.arg(0), call.header("Content-Type") == null ? "application/octet-stream" : call.header("Content-Type"));
            call.send(200, "text/plain", new byte[0]);
        } else if (call.is("GET", FILES + "**")) {
            if (files.containsKey(call.arg(0))) {
                call.send(200, contentTypes.get(call.arg(0)), files.get(call.arg(0)));
            } else {
                call.send(404, "text/plain", "No such file".getBytes("UTF-8"));
            }
        } else {
            return false;
        }
        return true;
    }

    boolean has(String path) {
        return files.containsKey(path);
    }

    String url(String path) {
        return baseUrl + FILES + path;
    }

    /** A path as uploadParams gave it, from itself or from its URL; null for anything else. */
    String relative(String pathOrUrl) {
        if (pathOrUrl != null && pathOrUrl.startsWith(baseUrl + FILES)) {
            return pathOrUrl.substring((baseUrl + FILES).length());
        }
        return pathOrUrl;
    }
}
