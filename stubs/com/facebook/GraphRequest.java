// Stand-in for the Facebook SDK's GraphRequest: answers /{userId}/albums and /{albumId}/photos
// from a local folder (system property "facebook.photos") whose sub-folders are the albums, with
// the requested fields (and id) of each item, paged by limit and after. Without an active network
// it answers with an error, as the SDK does.
package com.facebook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Executes asynchronously: computed on a background thread, delivered on the main looper. */
    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }, "GraphRequest " + graphPath).start();
    }

    private GraphResponse execute() {
        ConnectivityManager network = FacebookSdk.applicationContext == null ? null
                : (ConnectivityManager) FacebookSdk.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network != null && network.getActiveNetworkInfo() == null) {
            return error("No network connection");
        }
        // Only the very instance that is current is accepted, so another AccessToken object for
        // the same user is refused.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return error("An active access token must be used to query " + graphPath);
        }
        String[] parts = graphPath.replaceFirst("^/+", "").split("/");
        if (parts.length != 2) {
            return error("Unknown path components: " + graphPath);
        }
        File root = new File(System.getProperty("facebook.photos",
                new File(System.getProperty("user.home"), "facebook-photos").getPath()));
        List<File> albums = sortedFiles(root, true);
        List<JSONObject> items = new ArrayList<>();
        try {
            if (parts[1].equals("albums")) {
                // The Graph API also accepts me in place of a user id. This stub accepts only the
                // token's own user id, so /me/albums gets an error.
                if (!parts[0].equals(accessToken.getUserId())) {
                    return error("Cannot read albums of user " + parts[0]);
                }
                List<String> fields = fields("id", "name", "count", "picture");
                for (File album : albums) {
                    items.add(select(album(album), fields));
                }
            } else if (parts[1].equals("photos")) {
                File album = new File(root, parts[0]);
                if (!albums.contains(album)) {
                    return error("Unknown album: " + parts[0]);
                }
                List<String> fields = fields("id", "images");
                for (File image : sortedFiles(album, false)) {
                    items.add(select(photo(album, image), fields));
                }
            } else {
                return error("Unknown edge: " + parts[1]);
            }
            return new GraphResponse(page(items), null);
        } catch (JSONException | NumberFormatException | UnsupportedEncodingException e) {
            return error(e.toString());
        }
    }

    private JSONObject page(List<JSONObject> items) throws JSONException, UnsupportedEncodingException {
        int limit = Math.max(1, Integer.parseInt(parameters.getString("limit", "25")));
        String after = parameters.getString("after", "");
        int start = 0;
        if (!after.isEmpty()) {
            // Cursors here are plain item ids, and after is matched against them. The Graph API
            // issues opaque cursor strings instead.
            while (start < items.size() && !items.get(start).getString("id").equals(after)) {
                start++;
            }
            if (start == items.size()) {
                throw new JSONException("Invalid after cursor: " + after);
            }
            start++;
        }
        int end = Math.min(items.size(), start + limit);
        JSONObject result = new JSONObject().put("data", new JSONArray(items.subList(start, end)));
        if (end > start) {
            String last = items.get(end - 1).getString("id");
            JSONObject paging = new JSONObject().put("cursors", new JSONObject()
                    .put("before", items.get(start).getString("id"))
                    .put("after", last));
            if (end < items.size()) {
                // The next link carries only limit and after. Graph API next links also repeat the
                // request's fields and access token.
                paging.put("next", "https://graph.facebook.com" + graphPath + "?limit=" + limit
                        + "&after=" + URLEncoder.encode(last, "UTF-8"));
            }
            result.put("paging", paging);
        }
        return result;
    }

    /** The top-level names in "fields" ("picture{url}" names picture); an unknown one is an error. */
    private List<String> fields(String... known) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String field : parameters.getString("fields", "id").split(",(?![^{]*})")) {
            // Sub-field selections such as {url} are dropped here. A requested field comes back
            // whole, whereas the Graph API trims it to the named sub-fields.
            String name = field.trim().replaceFirst("\\{.*", "");
            if (!Arrays.asList(known).contains(name)) {
                throw new JSONException("Tried accessing nonexisting field (" + name + ")");
            }
            names.add(name);
        }
        return names;
    }

    /** The item's id and the named fields it has. */
    private static JSONObject select(JSONObject item, List<String> fields) throws JSONException {
        JSONObject result = new JSONObject().put("id", item.get("id"));
        for (String name : fields) {
            if (item.has(name)) {
                result.put(name, item.get(name));
            }
        }
        return result;
    }

    private static JSONObject album(File folder) throws JSONException {
        List<File> images = sortedFiles(folder, false);
        JSONObject album = new JSONObject()
                .put("id", folder.getName())
                .put("name", folder.getName())
                .put("count", images.size());
        if (!images.isEmpty()) {
            album.put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", "file://" + images.get(0).getAbsolutePath())));
        }
        return album;
    }

    private static JSONObject photo(File album, File image) throws JSONException {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), size);
        JSONObject source = new JSONObject()
                .put("source", "file://" + image.getAbsolutePath())
                .put("width", Math.max(0, size.outWidth))
                .put("height", Math.max(0, size.outHeight));
        return new JSONObject()
                .put("id", album.getName() + "_" + image.getName())
                .put("images", new JSONArray().put(source));
    }

    /** Sub-folders (folders == true) or .jpg/.jpeg/.png files of dir, sorted by name. */
    private static List<File> sortedFiles(File dir, boolean folders) {
        File[] files = dir.listFiles();
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (folders ? f.isDirectory()
                    : f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                result.add(f);
            }
        }
        return result;
    }

    private static GraphResponse error(String message) {
        // Errors here carry only a message, with no error code, type or HTTP status as the SDK's
        // FacebookRequestError has.
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
