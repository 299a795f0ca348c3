package com.galsaza.view.pagesmsccontent.amazon;

import android.support.v4.app.Fragment;

/** The Alexa sign-in page of a speaker (issue 11 owns it; smallest form). */
public class AmazonLoginParams extends Fragment {

    AmazonDevice amazonDevice;

    public void setAmazonDevice(AmazonDevice amazonDevice) {
        this.amazonDevice = amazonDevice;
    }
}
