package com.pelvalia.player.fragment;

import com.pelvalia.search.ImageUploadTask;

class ImageUploadRunnable
    implements Runnable
{

    final PreviewFrameListener outer;
    final String path;

    ImageUploadRunnable(PreviewFrameListener listener, String imagePath)
    {
        outer = listener;
        path = imagePath;
    }

    public void run()
    {
        ImageUploadTask task = new ImageUploadTask(path, null, null);
        // Stored so cancelSearch and onPause can cancel it. handleResponse clears it.
        outer.owner.searchTask = task.start(outer.owner);
    }
}
