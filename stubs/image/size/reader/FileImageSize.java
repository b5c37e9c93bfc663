/*
 * Stand-in for the image-size reader library, which no registry serves: reads the pixel width
 * and height of an image file from its header, through Android's bounds-only decoding.
 */
package image.size.reader;

import android.graphics.BitmapFactory;

public final class FileImageSize implements ImageSize {
    private final int width;
    private final int height;

    public FileImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
