/*
 * Builds a load of one model string. load() first checks a memory cache keyed by model, target
 * size and crop/fit mode, and delivers a hit at once on the caller's thread. On a miss, a
 * three-thread pool runs decode(), which subsamples the image and then crops or fits it. The
 * result is cached and posted to the main thread.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for Glide's request builders: decodes a file path, file://, content:// or http(s)
 * image off the main thread, sizes it, caches it in memory and delivers it on the main thread.
 */
public class RequestBuilder {
    private static final int MAX_UNSIZED = 1200;

    static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });

    /** Latest request per view (main thread only), so a recycled view gets only its newest image. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();

    private final Context context;
    private final String model;
    private int width;
    private int height;
    private boolean centreCrop;

    RequestBuilder(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    /** Target size in pixels. */
    public RequestBuilder override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Centre-crop to exactly the target size. */
    public RequestBuilder centerCrop() {
        centreCrop = true;
        return this;
    }

    /** Scale down to fit within the target size. */
    public RequestBuilder fitCenter() {
        centreCrop = false;
        return this;
    }

    /** Load as a bitmap (results are always bitmaps here). */
    public RequestBuilder asBitmap() {
        return this;
    }

    public void into(final ImageView view) {
        final Object token = new Object();
        LATEST.put(view, token);
        // With no override(), Glide waits for the view's laid-out size. Here width and height stay
        // 0, so the image is decoded unsized, with its longest side brought near MAX_UNSIZED, and
        // is neither cropped nor fitted.
        load(width, height, bitmap -> {
            if (LATEST.get(view) == token) {
                LATEST.remove(view);
                view.setImageBitmap(bitmap);
            }
        });
    }

    /** Delivers the bitmap to target, sized by override(w, h) if set, else by the target's size. */
    public void into(final SimpleTarget<Bitmap> target) {
        boolean sized = width > 0 && height > 0;
        load(sized ? width : target.width, sized ? height : target.height, bitmap -> target.onResourceReady(bitmap, null));
    }

    private void load(final int w, final int h, final Consumer<Bitmap> deliver) {
        final String key = model + "|" + w + "x" + h + (centreCrop ? "|crop" : "|fit");
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            deliver.accept(cached);
            return;
        }
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = decode(w, h);
            // A failed open or decode delivers nothing, so neither the view nor a SimpleTarget
            // hears of it. Glide reports such a failure through the target's onLoadFailed.
            if (bitmap != null) {
                CACHE.put(key, bitmap);
                new Handler(Looper.getMainLooper()).post(() -> deliver.accept(bitmap));
            }
        });
    }

    private Bitmap decode(int w, int h) {
        byte[] data;
        try (InputStream in = open()) {
            data = in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, w, h);
        opts.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (src == null || w <= 0 || h <= 0) {
            return src;
        }
        return centreCrop ? crop(src, w, h) : fit(src, w, h);
    }

    private InputStream open() throws IOException {
        Uri uri = Uri.parse(model);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "content":
                return context.getContentResolver().openInputStream(uri);
            case "file":
                return new FileInputStream(uri.getPath());
            case "http":
            case "https":
                HttpURLConnection conn = (HttpURLConnection) new URL(model).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                return conn.getInputStream();
            default:
                return new FileInputStream(model);
        }
    }

    /** Largest power of two that keeps the image at least w x h (or, unsized, at most MAX_UNSIZED). */
    private static int sampleSize(int srcW, int srcH, int w, int h) {
        int sample = 1;
        if (w > 0 && h > 0) {
            while (srcW / (sample * 2) >= w && srcH / (sample * 2) >= h) {
                sample *= 2;
            }
        } else {
            while (Math.max(srcW, srcH) / sample > MAX_UNSIZED) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap crop(Bitmap src, int w, int h) {
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        int sw = Math.max(w, Math.round(src.getWidth() * scale));
        int sh = Math.max(h, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, sw, sh, true);
        return Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
    }

    private static Bitmap fit(Bitmap src, int w, int h) {
        float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
        if (scale >= 1) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }
}
