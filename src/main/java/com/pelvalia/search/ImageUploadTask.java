/*
 * Builds a multipart entity that reports upload progress and hands it to a SearchTask aimed at the
 * search URL. Each start call builds a new entity and task from the stored path, listener and
 * location.
 */
package com.pelvalia.search;

import android.location.Location;

import com.pelvalia.data.ProgressListener;
import com.pelvalia.data.ProgressMultipartEntity;
import com.pelvalia.loader.LayerLoader;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;

/**
 * An image search: uploads the scan image (multipart part "image", with "lat" and "lon" when a
 * location is given) and answers the matching layers as a SearchResponse.
 */
public class ImageUploadTask {

    private final String imagePath;
    private final ProgressListener progressListener;
    private final Location location;

    public ImageUploadTask(String imagePath, ProgressListener progressListener, Location location) {
        this.imagePath = imagePath;
        this.progressListener = progressListener;
        this.location = location;
    }

    public SearchTask start(SearchListener listener) {
        ProgressMultipartEntity entity = new ProgressMultipartEntity(progressListener);
        // The file at imagePath is sent as JPEG, and the path is first used here, when start runs.
        entity.addPart("image", new FileBody(new File(imagePath), ContentType.create("image/jpeg")));
        // Latitude and longitude are sent together or not at all, each as decimal text from
        // String.valueOf.
        if (location != null) {
            entity.addPart("lat", new StringBody(String.valueOf(location.getLatitude()), ContentType.TEXT_PLAIN));
            entity.addPart("lon", new StringBody(String.valueOf(location.getLongitude()), ContentType.TEXT_PLAIN));
        }
        return new SearchTask(LayerLoader.searchUrl(), entity, new SearchResponse(), listener).start();
    }
}
