/*
 * Fetches directory pages over HTTP with the default headers and turns their XML outline tags into
 * a flat list of TuneRadioItem children. It also resolves an item to a playable MusicItem. browse
 * hands the listener the raw XML plus a root item, whose audioList is empty if parsing fails.
 * fetchDetail builds a MusicItem with toModel and then replaces its play URI with the first line
 * of the fetched body. Each method reports to a listener on success or error, and both guard
 * against a null listener.
 */
package com.galsaza.action.tunein;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galsaza.action.tunein.model.TuneRadioItem;
import com.galsaza.model.MusicItem;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TuneBrowseProxy {
    public static void browse(String url, BrowseListener listener) {
        // The URL is trimmed, so surrounding whitespace in stored links does not reach the
        // request.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url.trim(), new EmptyCallback(){
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                } else {
                    HttpResponse2 response = (HttpResponse2)object;
                    if (response == null) {
                        onFailure(new Exception("err"));
                        return;
                    } else {
                        Log.e("tuneBrowseProxy", " browse.ashx==>" + response.body);
                        // Starts as an empty item, so a parse error still hands the listener a
                        // non-null root with an empty audioList.
                        TuneRadioItem root_ = new TuneRadioItem();
                        try {
                            root_ = TuneBrowseProxy.parseOutlines(response.body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("tuneBrowseProxy", " browse.ashx==> error==>" + e.getMessage());
                        }
                        if(listener != null) {
                           listener.onSuccess(response.body, root_);
                        }
                    }
                }
            }

            public void onFailure(Exception arg0) {
                super.onFailure(arg0);
                if(listener != null) {
                    listener.onError(arg0);
                }
            }
        });
    }

    /**
     * Scans every start tag in the document. Each outline element with a type attribute becomes
     * one child in the root's audioList, in document order, at any nesting depth. So nested
     * outlines come out flattened into one list.
     */
    private static TuneRadioItem parseOutlines(String context) throws IOException, XmlPullParserException {
        TuneRadioItem result = new TuneRadioItem();
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream inStream = new ByteArrayInputStream(context.getBytes());
        parser.setInput(inStream, "utf-8");
        for (int eventTye = parser.getEventType(); eventTye != XmlPullParser.END_DOCUMENT; eventTye = parser.next()) {
            switch (eventTye) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();

                    // head, title and status are skipped here, and any other tag that is not an
                    // outline falls through without effect.
                    if (name.equals("head") || name.equals("title") || name.equals("status")) {

                    } else if (name.equals("outline")) {
                        String type = parser.getAttributeValue("", "type");
                        if(type != null) {
                             TuneRadioItem item = new TuneRadioItem();
                             item.type = parser.getAttributeValue(null,"type");
                             item.text = parser.getAttributeValue("","text");
                             // Example: an outline with type "text" and text "No stations" and no
                             // URL, key or image is skipped. The same outline with a URL attribute
                             // is kept.
                             if(item.type != null && item.type.equals("text") && !TextUtils.isEmpty(item.text)
                                     && parser.getAttributeValue(null,"URL") == null
                                     && parser.getAttributeValue(null,"key") == null
                                     && parser.getAttributeValue(null,"image") == null ) {
                                 // plain text entries without link, key or image are skipped
                             } else {
                                 // An attribute that is missing returns null, which replaces the
                                 // empty-string default on the item.
                                 item.url = parser.getAttributeValue("","URL");
                                 item.key = parser.getAttributeValue(null,"key");
                                 item.image = parser.getAttributeValue(null,"image");
                                 item.guideId = parser.getAttributeValue(null,"guide_id");
                                 result.audioList.add(item);
                             }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("outline")) {

                    }
                    break;
                default:
                    break;
            }

        }
        return result;
    }

    /**
     * Receives the raw XML and the root item whose audioList holds the parsed outlines.
     */
    public interface BrowseListener {
        void onSuccess(String xml, TuneRadioItem item);
        void onError(Throwable error);
    }

    /**
     * Receives the raw body and the MusicItem whose playUri is the body's first line.
     */
    public interface DetailListener {
        void onSuccess(String xml, MusicItem item);
        void onError(Throwable error);
    }

    /**
     * Requests radioItem.url with the default headers. A missing response is routed to onFailure,
     * so the listener sees onError.
     */
    public static void fetchDetail(TuneRadioItem radioItem, DetailListener listener){
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), radioItem.url, new EmptyCallback(){
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data == null) {
                    onFailure(new Exception("err"));
                    return;
                } else {
                    HttpResponse2 response = (HttpResponse2)data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                        return;
                    } else {
                        if(listener != null) {
                            MusicItem item = toModel(radioItem);
                            // "a\nb" splits to ["a","b"], so playUri becomes "a". "\n" splits to an
                            // empty array because trailing empty strings are removed, so the whole
                            // body is used instead.
                            String[] split = response.body.split("\n");
                            if(split.length > 0) {
                               item.playUri = split[0];
                            } else {
                               item.playUri = response.body;
                            }
                            listener.onSuccess(response.body, item);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception arg0) {
                super.onFailure(arg0);
                if(listener != null) {
                    listener.onError(arg0);
                }
            }
        });
    }

    /**
     * Copies image, url and text. Subtitle, genre and album become empty and duration a fixed
     * 1000. fetchDetail later overwrites playUri.
     */
    public static MusicItem toModel(TuneRadioItem radioItem) {
        MusicItem item = new MusicItem();
        item.albumArtUri = radioItem.image;
        item.subtitle = "";
        item.genre = "";
        item.album = "";
        item.duration = 1000L;
        item.playUri = radioItem.url;
        item.title = radioItem.text;
        return item;
    }
}
