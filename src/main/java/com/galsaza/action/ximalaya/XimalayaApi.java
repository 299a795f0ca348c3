/*
 * Fetches categories, category tags, hot anchors, anchor albums, album tracks and hot albums from
 * the Ximalaya service and turns the JSON replies into lists. Each public method builds a URL from
 * ServerSettings.ximalaya() plus fixed i_am and uni query values. It sends the URL through
 * HttpClient2.getWithHeaders with the default headers and handles the reply in an EmptyCallback
 * subclass. That handler reads one array key from the body and converts it with a private parse
 * method into XimalayaCard or AlbumItem entries. A null reply, a missing key or any exception goes
 * to onFailure, which forwards it to the caller's onError; no static fields are shared between
 * calls.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.app.ServerSettings;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class XimalayaApi {

	/**
	 * Receives the results of getCategories, getCategoryTags and getHotAnchors. onCards can be
	 * given null, because every parse method returns null for an empty array.
	 */
	public interface XimalayaCardCallback {
		void onError(Throwable error);
		void onCards(List<XimalayaCard> result);
	}
	
	/**
	 * Receives the results of getAnchorAlbums, getHotAlbums, getHotAlbumsByTag and getAlbumTracks;
	 * track entries arrive as AlbumItem too.
	 */
	public interface XimalayaAlbumCallback {
		void onError(Throwable error);
		void onAlbums(List<AlbumItem> result);
	}
	
	//主目录
	public static void getCategories(final XimalayaCardCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		// The base URL is concatenated into the format string itself, so a % inside it would be
		// read as a format specifier.
		String url = String.format(ServerSettings.ximalaya() + "/categories?i_am=%s&uni=%s", app_id, uni); 
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// A null reply is turned into an exception and reported through onFailure, so the
				// caller always hears back through onError.
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				// The try also wraps callback.onCards, so an exception thrown by the caller's
				// handler is caught here and reported through onError as well.
				try {
					JSONObject json = new JSONObject(hs.body);
					// With a null callback the body is still parsed, but neither a result nor a
					// missing key is reported.
					if(callback!=null){
						if(json.has("categories")){
							// The direct cast throws ClassCastException if "categories" is not an
							// array; the catch below reports that as an error.
							JSONArray arr = (JSONArray)json.get("categories");
							callback.onCards(parseCategories(arr));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				// Each failure path, whether a null reply, a missing key or a parse error, ends
				// here and reaches the caller only when a callback was given.
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}
	
	//目录下的tag
	public static void getCategoryTags(long categoryId, final XimalayaCardCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		// categoryId becomes a path segment; for example, 12 gives /categories/12/tags.
		String url = String.format(ServerSettings.ximalaya() + "/categories/%s/tags?i_am=%s&uni=%s", categoryId+"", app_id, uni); 
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				try {
					JSONObject json = new JSONObject(hs.body);
					if(callback!=null){
						if(json.has("tags")){
							JSONArray arr = (JSONArray)json.get("tags");
							// parseTags is the only parser that accepts a null array, and tag
							// cards keep id 0 because the name is their only identifier.
							callback.onCards(parseTags(arr));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}
	
	
	//主播
	public static void getHotAnchors(long categoryId,int page,int perPage, final XimalayaCardCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		// page and per_page are sent as given, with no range check, so paging rules are left to
		// the server.
		String url = String.format(ServerSettings.ximalaya() + "/zhubo_categories/%s/hot_zhubos?i_am=%s&page=%s&per_page=%s&uni=%s", categoryId+"", app_id, page+"", perPage+"", uni); 
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				try {
					JSONObject json = new JSONObject(hs.body);
					if(callback!=null){
						if(json.has("zhubos")){
							JSONArray arr = (JSONArray)json.get("zhubos");
							callback.onCards(parseAnchors(arr));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}

	public static void getAnchorAlbums(long categoryId,int page,int perPage, final XimalayaAlbumCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		// The categoryId argument fills the /zhubo/{id}/albums path segment.
		String url = String.format(ServerSettings.ximalaya() + "/zhubo/%s/albums?i_am=%s&page=%s&per_page=%s&uni=%s", categoryId+"", app_id, page+"", perPage+"", uni); 
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				try {
					JSONObject json = new JSONObject(hs.body);
					if(callback!=null){
						if(json.has("albums")){
							JSONArray arr = (JSONArray)json.get("albums");
							// Anchor albums go through the same parseAlbums as hot albums, so the
							// same fields and fallbacks apply.
							callback.onAlbums(parseAlbums(arr));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}
	

	/** The list of an album's tracks; the speaker is handed this URL to page through the album. */
	public static String albumTracksUrl(Object albumId, int page, int perPage) {
		// perPage comes before page in the argument list, matching the order of the placeholders.
		// For example, albumId 42, page 2 and perPage 20 give
		// /albums/42/tracks?i_am=YOUR_APP_ID&per_page=20&is_asc=true&page=2&uni=xxx. albumId is
		// formatted with %s, so its toString() is used.
		return String.format(ServerSettings.ximalaya() + "/albums/%s/tracks?i_am=%s&per_page=%s&is_asc=true&page=%s&uni=%s",
				albumId, "YOUR_APP_ID", perPage, page, "xxx");
	}

	//专辑
	public static void getAlbumTracks(long categoryId,int page,int perPage, final XimalayaAlbumCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		// The categoryId argument is used as the album id of the tracks URL.
		String url = albumTracksUrl(categoryId, page, perPage);
		
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				try {
					JSONObject json = new JSONObject(hs.body);
					if(callback!=null){
						// The tracks are nested inside an "album" object, and a missing "album" or
						// "tracks" key is reported as the same error.
						if(json.has("album")){
							if(json.getJSONObject("album").has("tracks")){
								JSONArray arr = json.getJSONObject("album").getJSONArray("tracks");
								callback.onAlbums(parseTracks(arr));
							}else{
								onFailure(new Exception("ivalidate result"));
							}
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}
	

	//每个分类下前n个专辑
	public static void getHotAlbums(long categoryId,int page,int perPage, final XimalayaAlbumCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		
		// This is the same endpoint as getHotAlbumsByTag, only without a tag parameter.
		String url = String.format(ServerSettings.ximalaya() + "/categories/%s/hot_albums?i_am=%s&page=%s&per_page=%s&uni=%s", 
									categoryId+"", app_id, page+"",perPage+"",uni); 
		
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				try {
					JSONObject json = new JSONObject(hs.body);
					if(callback!=null){
						if(json.has("albums")){
							JSONArray arr = json.getJSONArray("albums");
							callback.onAlbums(parseAlbums(arr));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}
	
	
	//最热专辑
	public static void getHotAlbumsByTag(long categoryId,String tagName,int page,int perPage, final XimalayaAlbumCallback callback){
		String app_id = "YOUR_APP_ID";
		String uni = "xxx";
		String url = "";
		try{
			// The tag is URL-encoded as UTF-8 so that spaces and non-ASCII characters fit into the
			// query; a space becomes "+".
			tagName = URLEncoder.encode(tagName,"UTF-8");
			url = String.format(ServerSettings.ximalaya() + "/categories/%s/hot_albums?i_am=%s&tag=%s&page=%s&per_page=%s&uni=%s", 
					categoryId+"", app_id, tagName, page+"",perPage+"",uni); 
		}catch (UnsupportedEncodingException e) {
			// If encoding throws, url stays "" and that empty string is still passed to
			// getWithHeaders below.
			e.printStackTrace();
		}
		
		
		HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj==null){
					onFailure(new Exception("err"));
					return;
				}
				HttpResponse2 hs = (HttpResponse2)obj;
				if(hs==null) {
					onFailure(new Exception("err"));
					return;
				}
				try {
					JSONObject json = new JSONObject(hs.body);
					if(callback!=null){
						if(json.has("albums")){
							JSONArray arr = json.getJSONArray("albums");
							callback.onAlbums(parseAlbums(arr));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
					return;
				}
			}
			
			@Override
			public void onFailure(Exception arg0) {
				super.onFailure(arg0);
				if(callback!=null){
					callback.onError(arg0);
				}
			}
		});
	}

	
	
	
	/**
	 * Maps uid to id, nickname to title and avatar_url_large to coverUrl, and returns null for an
	 * empty array.
	 */
	private static List<XimalayaCard> parseAnchors(JSONArray arr){
		int len = arr.length();
		List<XimalayaCard> list = null;
		if(len>0){
			list = new ArrayList<XimalayaCard>();
		}
		for (int i = 0; i < len; i++) {
			// A failing element, such as a non-object entry or a non-numeric uid, is logged and
			// skipped, so the list can hold fewer entries than the array.
			try {
				JSONObject obj = arr.getJSONObject(i);
				XimalayaCard item = new XimalayaCard();
				if(obj.has("uid"))item.id = obj.getLong("uid");
				else item.id = 0;
				
				if(obj.has("nickname"))item.title = obj.getString("nickname");
				else item.title = "";
				
				if(obj.has("avatar_url_large"))item.coverUrl = obj.getString("avatar_url_large");
				else item.coverUrl = "";
				
				list.add(item);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Absent id, title, cover or play count fall back to 0 or "". updateTime is assigned only when
	 * last_uptrack_at is present, and is cut down to its date part by parseDate. An empty array
	 * returns null.
	 */
	private static List<AlbumItem> parseAlbums(JSONArray arr){
		int len = arr.length();
		List<AlbumItem> list = null;
		if(len>0){
			list = new ArrayList<AlbumItem>();
		}
		for (int i = 0; i < len; i++) {
			// As in the other parsers, a getter that throws drops only the current element.
			try {
				JSONObject obj = arr.getJSONObject(i);
				AlbumItem item = new AlbumItem();
				if(obj.has("id"))item.id = obj.getLong("id");
				else item.id = 0;
				
				if(obj.has("title"))item.title = obj.getString("title");
				else item.title = "";
				
				if(obj.has("cover_url_large"))item.coverUrl = obj.getString("cover_url_large");
				else item.coverUrl = "";
				
				if(obj.has("last_uptrack_at"))item.updateTime = parseDate(obj.getString("last_uptrack_at"));
				
				if(obj.has("plays_count"))item.playCount = obj.getLong("plays_count");
				else item.playCount = 0;
				
				list.add(item);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	
	
	/**
	 * Track entries reuse AlbumItem. playUrl comes from play_url_64 and updateTime from created_at.
	 * Missing keys fall back to 0 or "" (playUrl to null), failing elements are skipped, and an
	 * empty array returns null.
	 */
	private static List<AlbumItem> parseTracks(JSONArray arr){
		int len = arr.length();
		List<AlbumItem> list = null;
		if(len>0){
			list = new ArrayList<AlbumItem>();
		}
		
		for (int i = 0; i < len; i++) {
			try {
				JSONObject obj = arr.getJSONObject(i);
				AlbumItem item = new AlbumItem();
				if(obj.has("id"))item.id = obj.getLong("id");
				else item.id = 0;
				
				if(obj.has("title"))item.title = obj.getString("title");
				else item.title = "";
				
				if(obj.has("cover_url_large"))item.coverUrl = obj.getString("cover_url_large");
				else item.coverUrl = "";
				
				if(obj.has("play_url_64"))item.playUrl = obj.getString("play_url_64");
				else item.playUrl = null;
				
				if(obj.has("nickname"))item.nickname = obj.getString("nickname");
				else item.nickname = "";
				
				// When created_at is absent, updateTime is left as AlbumItem's own initial value.
				if(obj.has("created_at"))item.updateTime = parseDate(obj.getString("created_at"));
				if(obj.has("plays_count"))item.playCount = obj.getLong("plays_count");
				else item.playCount = 0;
				
				list.add(item);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	
	
	/**
	 * Returns the first year-month-day match, where the year has four digits and the month and day
	 * have one or two. For example, "YYYY-MM-DD hh:mm:ss" yields "YYYY-MM-DD". Input without such
	 * a part is returned unchanged.
	 */
	private static String parseDate(String dateTime){
		String date = "";
		Pattern pattern = Pattern.compile("[0-9]{4,4}-[0-9]{1,2}-[0-9]{1,2}");
		Matcher m = pattern.matcher(dateTime);
		if(m.find()){
			date = m.group(0);
		}else{
			date = dateTime;
		}
		return date;
	}
	

	/**
	 * A null array or an empty array both return null.
	 */
	private static List<XimalayaCard> parseTags(JSONArray arr) {
		List<XimalayaCard> list =  null;
		
		if(arr!=null){
			int len = arr.length();
			if(len>0){
				list = new ArrayList<XimalayaCard>();
			}
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj = arr.getJSONObject(i);
					XimalayaCard item = new XimalayaCard();
					if(obj.has("name"))item.title = obj.getString("name");
					else item.title = "";
					
					if(obj.has("cover_url_large"))item.coverUrl = obj.getString("cover_url_large");
					else item.coverUrl = "";
					// selected is reset on each parse, so tag cards always start unselected.
					item.selected = false;
					list.add(item);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}

	/**
	 * The category cover comes from cover_url, not from the cover_url_large key that the other
	 * parsers read.
	 */
	private static List<XimalayaCard> parseCategories(JSONArray arr) {
		int len = arr.length();
		List<XimalayaCard> list = null;
		if(len>0){
			list = new ArrayList<XimalayaCard>();
		}
		for (int i = 0; i < len; i++) {
			try {
				JSONObject obj = arr.getJSONObject(i);
				XimalayaCard item = new XimalayaCard();
				if(obj.has("id"))item.id = obj.getLong("id");
				else item.id = 0;
				
				if(obj.has("title"))item.title = obj.getString("title");
				else item.title = "";
				
				if(obj.has("cover_url"))item.coverUrl = obj.getString("cover_url");
				else item.coverUrl = "";
				
				list.add(item);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

}
