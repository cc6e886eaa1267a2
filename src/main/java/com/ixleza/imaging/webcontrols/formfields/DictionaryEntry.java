/*
 * Pairs a key with its value in two public mutable fields.
 */
package com.ixleza.imaging.webcontrols.formfields;

/**
 * A key and its value, as a table hands them on.
 */
class DictionaryEntry {

	public String Key;

	public Object Value;

	public DictionaryEntry(String key, Object value) {
		Key = key;
		Value = value;
	}
}
