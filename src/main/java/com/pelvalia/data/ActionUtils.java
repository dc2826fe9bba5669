/*
 * Builds Action objects from an Intent, a geo POI, or a content type with a uri. It also
 * classifies actions by content type and uri scheme, and normalizes the internal content type into
 * concrete types. The factories here do not call normalize.
 */
package com.pelvalia.data;

import android.content.Intent;
import android.net.Uri;

import com.pelvalia.player.R;
import com.pelvalia.util.ApplicationHolder;

public class ActionUtils {

    /**
     * Creates an Action from an Intent
     */
    public static Action fromIntent(Intent intent) {
    	Action a = new Action();
    	// The intent must carry data; the content type stays at Action's internal default.
    	a.uri = intent.getData().toString();
    	
    	return a;
    }
    
    /**
     * Creates a directions Action for a POI
     */
    public static Action fromPoi(GeoPOI poi) {
    	Action a = new Action();
    	// Builds a geo query uri from the POI's adjusted coordinates, giving for example
    	// "geo:0,0?q=52.1,4.3".
    	a.uri = "geo:0,0?q=" + poi.getAdjustedLatitude() + "," + poi.getAdjustedLongitude();
    	a.label = ApplicationHolder.getInstance().getContext().getString(R.string.poi_action_directions);
        return a;
    }
    
    /**
     * Creates an Action from the given content type and uri. 
     */
    public static Action fromContent(String contentType, String uri) {
        Action a = new Action();
        
        a.contentType = contentType;
        a.uri = uri;
        
        return a;
    }

    public static ActionType getActionType(Action a) {
    	String scheme = Uri.parse(a.getUri()).getScheme();
    	String contentType = a.getContentType();
    	// Content type is tested before the scheme, so an audio or video type wins over a layar
    	// scheme. LINK needs both the http scheme and text/html, so an https link falls through to
    	// CUSTOM.
    	if (contentType.startsWith("audio")) {
    		return ActionType.AUDIO;	
    	} else if (contentType.startsWith("video")) {
    		return ActionType.VIDEO;
    	} else if ("layar".equalsIgnoreCase(scheme)) {
    		return ActionType.LAYAR;
    	} else if ("layarshare".equalsIgnoreCase(scheme)) {
    		return ActionType.SHARE;
    	} else if (contentType.equals("application/vnd.layar.async")) {
    		return ActionType.ASYNC;
    	} else if ("http".equalsIgnoreCase(scheme) && contentType.equalsIgnoreCase("text/html")) {
    		return ActionType.LINK;
    	} else if (contentType.equals("text/vcard")) {
    		return ActionType.VCARD;
    	}
    	
    	return ActionType.CUSTOM;
    }
    
    public static void normalize(Action a) {
    	if ("application/vnd.layar.internal".equals(a.contentType)) {
    		final String scheme = Uri.parse(a.getUri()).getScheme();
	    	if ("audio".equalsIgnoreCase(scheme)) {
	    		a.contentType = "audio/mp3";
	    		a.uri = a.uri.replaceFirst(scheme, "http");
	    	} else if ("video".equalsIgnoreCase(scheme)) {
	    		a.contentType = "video/mp4";
	    		a.uri = a.uri.replaceFirst(scheme, "http");
	    	} else {
	    		if ("http".equalsIgnoreCase(scheme)) {
	    			a.contentType = "text/html";
	    		}
	    	
	    		// A uri with the fixed open prefix becomes a layar uri. Its type stays text/html,
	    		// but getActionType checks the layar scheme first, so the action classifies as
	    		// LAYAR.
	    		if (a.uri.startsWith("http://m.app.example/open/")) {
	    			a.uri = a.uri.replace("http://m.app.example/open/", "layar://");
	    		}
	    	}
    	}
    }
}
