package com.galsaza.model.tidal;

import java.io.Serializable;

/** An artist whose Tidal page is asked for; also a row of the Tidal home page (the account row: isAccount). */
public class TidalArtistQuery implements Serializable {
    public String artist;
    public String artistId;
    public String title;
    public String subTitle;
    public int iconResId;
    public boolean isAccount;
}
