// Stand-in for the youth banner library 1.4.x (not served): page animation names (accepted, not drawn).
package com.youth.banner;

public class Transformer {
    public static final String ZoomOut = "ZoomOut";
}
