/*
 * Carries a post code, a selected picture number and a list of post images as plain state with no
 * logic; the list is stored and returned by reference, so changes made through either side are
 * shared.
 */
package com.zalvolia.sfelite.object;

import java.util.ArrayList;

public class PostImageResult {

    private String postCode;
    private int selectedPicture;
    private ArrayList<PostImage> postImages;

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public int getSelectedPicture() {
        return selectedPicture;
    }

    public void setSelectedPicture(int selectedPicture) {
        this.selectedPicture = selectedPicture;
    }

    public ArrayList<PostImage> getPostImages() {
        return postImages;
    }

    public void setPostImages(ArrayList<PostImage> postImages) {
        this.postImages = postImages;
    }
}
