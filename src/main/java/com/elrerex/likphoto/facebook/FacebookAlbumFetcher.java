/*
 * Loads albums with FQL multiqueries through the Facebook client's request call. Both public
 * methods send two named queries. query1 selects album rows with albumFields, and query2 selects
 * the pid and src of each photo whose pid is a cover_pid from query1. parseAlbums joins the two
 * result sets by pid, so each Album gets its cover photo URL. getAlbumByObjectId keeps the first
 * parsed album, getAllAlbums returns all albums owned by the current user, and any failure comes
 * out as FacebookRequestException.
 */
package com.elrerex.likphoto.facebook;

import android.content.Context;
import android.os.Bundle;

import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.log.Logger;
import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumFetcher {

    private static final String tag = FacebookAlbumFetcher.class.getSimpleName();
    
    /**
     * Column list shared by both query1 strings. parseAlbums reads every one of these columns back
     * by the same name, so renaming one here means renaming it there too.
     */
    private static String albumFields = "aid, object_id, name, description, location, link, cover_pid, visible, photo_count, video_count, type, created, modified, can_upload";

    public static Album getAlbumByObjectId(Context context, String objectId) throws FacebookRequestException {
        Logger.debug(tag, "getAlbumByObjectId");

        Facebook facebook = FacebookHelper.getFacebook(context);

        Bundle bundle = new Bundle();
        // Together with the null path passed to request below, this parameter names the API method
        // to call instead of a Graph path.
        bundle.putString("method", "fql.multiquery");

        StringBuffer sb = new StringBuffer();
        sb.append("{\"query1\":");
        // objectId is appended without quotes, so it must be a bare literal such as 123, which
        // gives WHERE object_id = 123.
        sb.append("\"SELECT ").append(albumFields).append(" FROM album WHERE object_id = ").append(objectId).append("\"");
        // #query1 refers to the result of query1, so the cover photo lookup runs in the same
        // request.
        sb.append(", \"query2\":\"SELECT pid, src FROM photo WHERE pid IN (SELECT cover_pid FROM #query1)\"");
        sb.append(" }");
        bundle.putString("queries", sb.toString());

        try {
            String response = facebook.request(null, bundle);
            ArrayList<Album> albumList = parseAlbums(response);
            Logger.debug(tag, "fetched albums:" + albumList);
            if (albumList.size() > 0) {
                return albumList.get(0);
            } else {
                // This exception for an empty result is caught just below and rethrown wrapped,
                // like any other failure.
                throw new IllegalStateException("should have at least 1 album in response.");
            }
        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        }
    }

    public static ArrayList<Album> getAllAlbums(Context context) throws FacebookRequestException {
        Logger.debug(tag, "getAllAlbums");

        Facebook facebook = FacebookHelper.getFacebook(context);
        Bundle bundle = new Bundle();
        bundle.putString("method", "fql.multiquery");

        StringBuffer sb = new StringBuffer();
        sb.append("{\"query1\":");
        // me() limits the rows to albums owned by the user the Facebook client is signed in as.
        sb.append("\"SELECT ").append(albumFields).append(" FROM album WHERE owner=me()\"");
        sb.append(", \"query2\":\"SELECT pid, src FROM photo WHERE pid IN (SELECT cover_pid FROM #query1)\"");
        sb.append(" }");
        bundle.putString("queries", sb.toString());

        try {
            String response = facebook.request(null, bundle);
            ArrayList<Album> albums = parseAlbums(response);
            Logger.debug(tag, "fetched albums:" + albums);
            return albums;
        } catch (Throwable t) {
            throw new FacebookRequestException(t);
        }
    }

    /**
     * Expects a JSON array of at least two entries. The first holds query1's result and the second
     * query2's, each under fql_result_set.
     */
    private static ArrayList<Album> parseAlbums(String responseString) throws FacebookResponseException {
        Logger.warn(tag, "parse rsp: " + responseString);
        ArrayList<Album> albums = new ArrayList<Album>();
        try {
            // A reply starting with { is an object, not the result array. An error object becomes
            // FacebookResponseException. Any other object then fails the JSONArray parse below
            // with a JSONException.
            if (responseString.startsWith("{")) {
                Logger.warn(tag, "object string responsed");
                JSONObject jsonObject = new JSONObject(responseString);
                JSONObject errObj = jsonObject.optJSONObject("error");
                if (errObj != null) {
                    String errMsg = errObj.optString("message");
                    throw new FacebookResponseException(errMsg);
                }
            }

            JSONArray jsonArray = new JSONArray(responseString);

            // With fewer than two entries, one of the query results is absent and the join below
            // cannot be done.
            if (jsonArray.length() < 2) {
                throw new FacebookResponseException("less than 2 results responsed.");
            }

            JSONObject resObj1 = jsonArray.optJSONObject(0);
            JSONObject resObj2 = jsonArray.optJSONObject(1);

            JSONArray jsonArray2 = resObj2.optJSONArray("fql_result_set");
            // Built before the album loop so each album can look up its cover in one step. For
            // example, a query2 row with pid "7" and src S lets an album whose cover_pid is "7"
            // get S as coverPhotoUrl.
            HashMap<String, String> pidSrcMap = new HashMap<String, String>();
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject jsonObject = jsonArray2.optJSONObject(i);
                pidSrcMap.put(jsonObject.optString("pid"), jsonObject.optString("src"));
            }

            JSONArray jsonArray1 = resObj1.optJSONArray("fql_result_set");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.optJSONObject(i);

                Album album = new Album();
                // object_id becomes id, the Graph id used in request paths, and aid becomes fid.
                album.id = jsonObject.optString("object_id");
                album.fid = jsonObject.optString("aid");
                album.name = jsonObject.optString("name");
                album.description = jsonObject.optString("description");
                album.location = jsonObject.optString("location");
                album.link = jsonObject.optString("link");
                album.coverPhoto = jsonObject.optString("cover_pid");
                // When no query2 row has this pid, get returns null.
                album.coverPhotoUrl = pidSrcMap.get(album.coverPhoto);
                album.privacy = jsonObject.optString("visible");
                // optInt gives 0 when the column is missing or not a number.
                album.photoCount = jsonObject.optInt("photo_count");
                album.videoCount = jsonObject.optInt("video_count");
                album.type = jsonObject.optString("type");
                // A missing time gives 0 from optLong, not the -1 default that Album starts with.
                album.createdTime = jsonObject.optLong("created");
                album.updatedTime = jsonObject.optLong("modified");
                album.canUpload = jsonObject.optBoolean("can_upload");

                albums.add(album);
            }
            return albums;

        } catch (JSONException e) {
            Logger.error(tag, e);
            throw new FacebookResponseException("parse rsp error:" + responseString, e);
        }
    }

   

}
