/*
 * Lists the photos of one album with a single FQL query through the Facebook client's request
 * call. getPhotosByAlbumFid builds the query from photoFields and the album's aid, sends it, and
 * hands the reply to parsePhotos, which turns each row into a RemotePhoto. Any failure, including
 * an error reply, reaches the caller as FacebookRequestException.
 */
package com.elrerex.likphoto.facebook;

import android.content.Context;
import android.os.Bundle;

import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.log.Logger;
import com.facebook.android.Facebook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoFetcher {

    private static final String tag = FacebookPhotoFetcher.class.getSimpleName();

    /**
     * Columns selected for each photo. parsePhotos reads every one back by name, so the two lists
     * must change together.
     */
    private static String photoFields = "object_id, pid, caption, src_small, src, src_big, link, position, created, modified";
    

    public static ArrayList<RemotePhoto> getPhotosByAlbumFid(Context context, String albumFid) throws FacebookRequestException {
        Logger.debug(tag, "getPhotosByAlbumFID");
        Facebook facebook = FacebookHelper.getFacebook(context);

        Bundle bundle = new Bundle();
        // A single query, so the reply is one flat array of rows, unlike the two-entry multiquery
        // array that FacebookAlbumFetcher parses.
        bundle.putString("method", "fql.query");

        StringBuffer sb = new StringBuffer();
        // albumFid is placed inside double quotes with no escaping, so it must not contain a quote.
        sb.append("SELECT ").append(photoFields).append(" FROM photo WHERE aid = \"").append(albumFid).append("\"");
        bundle.putString("query", sb.toString());

        try {
            String response = facebook.request(null, bundle);
            ArrayList<RemotePhoto> photos = parsePhotos(response);
            Logger.debug(tag, "fetched Photos: " + photos);
            return photos;
        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        }
    }

    private static ArrayList<RemotePhoto> parsePhotos(String responseString) throws FacebookResponseException {
        ArrayList<RemotePhoto> photos = new ArrayList<RemotePhoto>();
        try {
            // An object reply carrying an error object becomes FacebookResponseException. Any
            // other object reply fails the array parse below with a JSONException.
            if (responseString.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONObject errObj = jsonObject.optJSONObject("error");
                if (errObj != null) {
                    String errMsg = errObj.optString("message");
                    throw new FacebookResponseException(errMsg);
                }
            }

            JSONArray arr = new JSONArray(responseString);
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject jsonObject = arr.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // list.
                if (jsonObject == null) {
                    continue;
                }
                RemotePhoto photo = new RemotePhoto();
                // albumFid stays unset here. getUrl reads it, so a caller that needs a URL must
                // set it first.
                photo.id = jsonObject.optString("object_id");
                photo.fid = jsonObject.optString("pid");
                photo.name = jsonObject.optString("caption");
                photo.srcSmall = jsonObject.optString("src_small");
                photo.src = jsonObject.optString("src");
                photo.srcBig = jsonObject.optString("src_big");
                photo.link = jsonObject.optString("link");
                photo.position = jsonObject.optInt("position");
                photo.created = jsonObject.optLong("created");
                photo.updated = jsonObject.optLong("modified");
                photos.add(photo);
            }

        } catch (JSONException e) {
            Logger.error(tag, e);
            throw new FacebookResponseException("parse rsp error:" + responseString, e);
        }
        // An empty array yields an empty list, not an error.
        return photos;
    }


}
