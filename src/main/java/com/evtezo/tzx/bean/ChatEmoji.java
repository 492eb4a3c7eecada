package com.evtezo.tzx.bean;

/**
 * One key of the face panel: the drawable id, the text code written into a message ("[微笑]") and
 * the drawable's name. The backspace key has id R.mipmap.ic_backspace and no code; a filler key
 * has id 0 and no code.
 */
public class ChatEmoji {

	private int id;
	private String character = "";
	private String faceName = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
