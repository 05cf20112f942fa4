/*
 * Holds loader settings in static fields that other classes read directly; setPlaceholderId
 * returns the shared instance so calls can be chained.
 */
package app.imageloader;

public class ImageConfig {

    private static ImageConfig instance = new ImageConfig();
    public static int placeholderId;
    public static int errorId;

    public static ImageConfig getInstance() {
        return instance;
    }

    public ImageConfig setPlaceholderId(int placeholderId) {
        ImageConfig.placeholderId = placeholderId;
        return instance;
    }
}
