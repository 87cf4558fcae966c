/*
 * Plain record for one stored chat phrase, holding its text and the list row index it was
 * assigned.
 */
package com.sylazo.chat;

public class CChatSentence {
	public int _pk;
	public int _type;
	public int _step;
	public String _text;	
	public int _item_idx;
}
