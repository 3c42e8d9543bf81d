package com.ibm.damia.util;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;

/**
 * Simple implementation of UserDataHandler interface that copies the user data
 * from the source node to the destination node.
 */
public class SimpleUserDataHandler implements UserDataHandler, Serializable {

	public void handle(short operation, String key, Object data, Node src, Node dst) {
		// Deletion gives no destination node, so nothing is copied then.
		if (src != null && dst != null) {
			// Passing this handler again keeps the data following later clones, imports and
			// renames.
			dst.setUserData(key, data, this);
		}
	}
}
