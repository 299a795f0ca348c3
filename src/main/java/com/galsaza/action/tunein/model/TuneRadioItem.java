/*
 * One directory entry from a browse response. Its string attributes default to empty and audioList
 * holds child entries. toString lists the fields and the number of children.
 */
package com.galsaza.action.tunein.model;

import java.util.ArrayList;
import java.util.List;

public class TuneRadioItem {
    public String type = "";
    public String text = "";
    public String url = "";
    public String key = "";
    public String guideId = "";
    public String image = "";
    public List<TuneRadioItem> audioList = new ArrayList<TuneRadioItem>();

    @Override
    public String toString() {
        return "TuneRadioItem [type=" + type + ", text=" + text + ", URL="
                + url + ", key=" + key + ", guide_id=" + guideId +
                ", image=" + image + " , audioList.size=" + audioList.size() + " ]";
    }


}
