/*
 * Wraps the members parsed from a JSON object; the map passed in is kept and returned as it is.
 */
package com.ixleza.imaging.webcontrols.JSON;

import java.util.HashMap;

/**
 * An object of a JSON text sent by the web page: its members under their names.
 */
public class JsonObject {

	private final HashMap<String, Object> hashMap;

	public JsonObject(HashMap<String, Object> hashMap) {
		this.hashMap = hashMap;
	}

	public HashMap<String, Object> getHashMap() {
		return hashMap;
	}
}
