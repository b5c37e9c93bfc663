/*
 * Stand-in for the image-size reader library, which no registry serves: an image's pixel size.
 */
package image.size.reader;

public interface ImageSize {
    int getWidth();

    int getHeight();
}
