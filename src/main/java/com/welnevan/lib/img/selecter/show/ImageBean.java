/*
 * Holds one selector grid entry: an id, an image location and a checked flag. Of the three, only
 * the image location can be read back, and ShowImageAdapter loads it as a file path.
 */
package com.welnevan.lib.img.selecter.show;

/**
 * A picked image in the selector grid.
 */
public class ImageBean {
    private int ID;
    private String imageUri;
    private boolean isChecked;

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
