/*
 * Hands out one PageReference per ObjectReference for a single DocumentReader. Each proxy is
 * created on first request and stored, and the same instance is returned for every later request
 * with an equal reference.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

/** Cache of proxies keyed by object reference, so each reference maps
 *  to a single proxy.
 */
@AtalaInternal
public class ProxyCache {
	private HashMap<ObjectReference, PageReference> proxies = new HashMap<ObjectReference, PageReference>();
	private DocumentReader document;	
	
	public ProxyCache(DocumentReader doc) {
		document = doc;
	}
	
	public final PageReference getProxy(ObjectReference selfReference) {
		// A null key is rejected with IllegalArgumentException before any map access.
		if (selfReference == null) {
			throw new IllegalArgumentException(nullKeyMessage);
		}
		// Lookup relies on ObjectReference's equals and hashCode to match later requests to the
		// stored proxy.
		PageReference result = proxies.get(selfReference);
		if (result == null) {
			result = new PageReference(document, selfReference);
			proxies.put(selfReference, result);
		}
		return result;
	}
	
	/** XOR-decodes a stored string. */
	private static String decode(String encoded) {
		// Each char is XORed with a key picked by its position modulo 5, repeating every five
		// chars, and the result is interned.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 99;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	private static final String nullKeyMessage = decode("");
}
