/*
 * Graph API calls for single photos: fetching one photo's fields, uploading a local photo into an
 * album, and posting a comment on a photo. Each public method gets a Facebook client from
 * FacebookHelper for the given context and turns every failure into FacebookRequestException.
 * Replies to the fetch and comment calls are checked for a JSON error object, which becomes a
 * FacebookResponseException and then the wrapper's cause. The upload reply is only logged.
 */
package com.elrerex.likphoto.facebook;

import android.content.Context;
import android.os.Bundle;

import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.image.BitmapUtils;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.ProgressListener;
import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoClient extends GraphApiBase {

    private static final String tag = FacebookPhotoClient.class.getSimpleName();

    /**
     * Asks only for the picture field, so parsePhoto fills srcSmall and the other fields keep the
     * optString and optInt defaults.
     */
    @Deprecated
    public static RemotePhoto getPhotoById(Context context, String photoId) throws FacebookRequestException {
        String fields = "picture";
        return getPhotoWithFields(context, photoId, fields);
    }

    @Deprecated
    private static RemotePhoto getPhotoWithFields(Context context, String photoId, String fields) throws FacebookRequestException {
        Logger.debug(tag, "getAlbums");
        Facebook facebook = FacebookHelper.getFacebook(context);

        Bundle bundle = new Bundle();
        bundle.putString("fields", fields);

        try {
            String response = facebook.request(photoId, bundle);
            RemotePhoto photo = parsePhoto(response);
            Logger.debug(tag, "fetched photo:" + photo);
            return photo;
        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        }
    }


    /**
     * Maps a Graph photo object to a RemotePhoto, with picture going to srcSmall and source to
     * srcBig. fid, albumFid, src, place, tags and the times stay unset.
     */
    private static RemotePhoto parsePhoto(String responseString) throws FacebookResponseException {
        Logger.warn(tag, "parse rsp: " + responseString);
        RemotePhoto photo = new RemotePhoto();
        try {
            JSONObject jsonObject = new JSONObject(responseString);

            JSONObject errObj = jsonObject.optJSONObject("error");
            if (errObj != null) {
                String errMsg = errObj.optString("message");
                throw new FacebookResponseException(errMsg);
            }

            photo.id = jsonObject.optString("id");
            photo.name = jsonObject.optString("name");
            photo.srcSmall = jsonObject.optString("picture");
            photo.srcBig = jsonObject.optString("source");
            photo.link = jsonObject.optString("link");
            photo.position = jsonObject.optInt("position");

            return photo;

        } catch (JSONException e) {
            Logger.error(tag, e);
            throw new FacebookResponseException("parse rsp error:" + responseString, e);
        }
    }


    /**
     * Reports progress in three steps: 0 before any work, 40 after compression, and 100 from the
     * finally block. The listener therefore reaches 100 even when compression or the request
     * fails. A null listener is allowed.
     */
    public static void uploadPhoto(Context context, LocalPhoto photo, Album album, ProgressListener listener) throws FacebookRequestException {
        Logger.debug(tag, "upload");
        if (listener != null) {
            listener.onProgress(0);
        }

        Facebook facebook = FacebookHelper.getFacebook(context);

        try {
            byte[] data = BitmapUtils.compressToBytes(photo);
            if (listener != null) {
                listener.onProgress(40);
            }

            // Logs the size in whole kilobytes by integer division; for example, 150000 bytes logs
            // 146.
            Logger.debug(tag, "scale done: " + data.length / 1024);
            Bundle bundle = new Bundle();
            bundle.putByteArray("photo", data);
            bundle.putString("caption", photo.title);

            // Posts to the album's photos edge, so album.id must be the Graph object id, which
            // parseAlbums sets from object_id.
            String response = facebook.request(album.id + "/photos", bundle, "POST");

            // Unlike in addComment, this reply is only logged, not parsed.
            Logger.debug(tag, "upload done:" + response);

        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        } finally {
            if (listener != null) {
                listener.onProgress(100);
            }
        }

    }

    /**
     * Posts comment as the message on the comments edge of photo.id.
     */
    public static void addComment(Context context, RemotePhoto photo, String comment) throws FacebookRequestException {
        Logger.debug(tag, "addComment " + comment);

        Facebook facebook = FacebookHelper.getFacebook(context);

        Bundle bundle = new Bundle();
        bundle.putString("message", comment);

        try {
            String response = facebook.request(photo.id + "/comments", bundle, "POST");
            Logger.warn(tag, "parse rsp: " + response);
            // A reply without an error object counts as success. A non-JSON reply or an error
            // object becomes FacebookResponseException, which the outer catch then wraps.
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject errObj = jsonObject.optJSONObject("error");
                if (errObj != null) {
                    String errMsg = errObj.optString("message");
                    throw new FacebookResponseException(errMsg);
                }
            } catch (JSONException e) {
                Logger.error(tag, e);
                throw new FacebookResponseException("parse rsp error:" + response, e);
            }
        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        }
    }

}
