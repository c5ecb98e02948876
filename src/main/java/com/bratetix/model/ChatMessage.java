/*
 * Plain holder for one chat line: sender name and id, optional recipient name and id, and the
 * text. The three-argument form leaves the recipient null.
 */
package com.bratetix.model;

public class ChatMessage {

	public String mFromName;
	public String mToName;
	public String mFromId;
	public String mToId;
	public String mContent;

	public ChatMessage(String fromname, String fromid, String msg) {
		this(fromname, fromid, null, null, msg);
	}

	public ChatMessage(String fromname, String fromid, String toname, String toid, String msg) {
		mFromName = fromname;
		mToName = toname;
		mFromId = fromid;
		mToId = toid;
		mContent = msg;
	}

}
