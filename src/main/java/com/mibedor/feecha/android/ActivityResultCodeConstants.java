/*
 * Request codes for startActivityForResult, compared in result handlers to tell apart which
 * launched screen is answering. The values are distinct, running from 401 to 415.
 */
package com.mibedor.feecha.android;

public class ActivityResultCodeConstants {

	public static final int TAKE_PHOTO = 401;
	public static final int TAKE_VIDEO = 402;
	public static final int CHOOSE_PHOTO = 403;
	public static final int CHOOSE_VIDEO = 404;
	public static final int CREATE_FEECHA_INPUT = 405;
	public static final int CHOOSE_IMAGE_OPTION = 406;
	public static final int ADD_INTEREST = 407;
	public static final int CREATE_COMMENT_INPUT = 408;
	public static final int INTSAGRAM_CONNECT = 409;
	public static final int ADD_LOCATION = 410;
	public static final int EDIT_CHANNEL = 411;
	public static final int ADD_CUSTOM_INTERESTS = 412;
	public static final int VIEW_USER_FEEHCAS_TEXT_BOX = 413;
	public static final int PLAY_SERVICES_RESULT = 414;
	public static final int FEECHA_ACTIVITY = 415;
}
