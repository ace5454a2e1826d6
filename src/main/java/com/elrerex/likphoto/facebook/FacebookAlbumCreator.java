/*
 * Creates an album for the current user through a Graph API POST to me/albums and returns the new
 * album's id. createAlbum copies name, description, location and privacy from the Album into
 * request parameters. parseCreateResponse turns the JSON reply into an id or a
 * FacebookResponseException. Every failure, including a parse error, leaves createAlbum wrapped in
 * FacebookRequestException.
 */
package com.elrerex.likphoto.facebook;

import android.content.Context;
import android.os.Bundle;

import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.log.Logger;
import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumCreator extends GraphApiBase {

    private static final String tag = FacebookAlbumCreator.class.getSimpleName();

    public static String createAlbum(Context context, Album album) throws FacebookRequestException {
        Logger.debug(tag, "createAlbum " + album);
        Facebook facebook = FacebookHelper.getFacebook(context);

        Bundle bundle = new Bundle();
        bundle.putString("name", album.name);
        bundle.putString("description", album.description);
        bundle.putString("location", album.location);
        // The album's privacy value is sent under the key visible.
        bundle.putString("visible", album.privacy);
        try {
            String response = facebook.request("me/albums", bundle, "POST");
            String id = parseCreateResponse(response);
            Logger.debug(tag, "create album objectid:" + id);
            return id;
        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        }
    }


    private static String parseCreateResponse(String responseString) throws FacebookResponseException {
        Logger.warn(tag, "parse rsp: " + responseString);
        try {
            JSONObject jsonObject = new JSONObject(responseString);

            JSONObject errObj = jsonObject.optJSONObject("error");
            if (errObj != null) {
                String errMsg = errObj.optString("message");
                throw new FacebookResponseException(errMsg);
            }

            // A reply that has neither an error nor an id is not rejected here, because optString
            // returns its default instead of throwing.
            return jsonObject.optString("id");

        } catch (JSONException e) {
            Logger.error(tag, e);
            throw new FacebookResponseException("parse rsp error:" + responseString, e);
        }
    }

}
