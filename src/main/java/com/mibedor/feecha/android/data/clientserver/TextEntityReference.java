/*
 * Pairs a text key with a reference string and a reference type string. The constants supply five
 * type values, but the field accepts any string.
 */
package com.mibedor.feecha.android.data.clientserver;

public class TextEntityReference {
	
	public static final String FEECHA_LINK = "FEECHA_LINK";
	
	public static final String PROFILE = "PROFILE";
	
	public static final String WEB_LINK = "WEB_LINK";
	
	public static final String COMMENT = "COMMENT";
	
	public static final String FEECHA = "FEECHA";
	
	private String textKey;
	private String reference;
	/**
	 * Meant to hold one of the constants above; nothing here checks it.
	 */
	private String referenceType;
	
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public TextEntityReference() {}
	public TextEntityReference(String textKey, String reference,
                               String referenceType) {
		super();
		this.textKey = textKey;
		this.reference = reference;
		this.referenceType = referenceType;
	}
	
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getReferenceType() {
		return referenceType;
	}
	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}
	public String getTextKey() {
		return textKey;
	}
	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}
}
