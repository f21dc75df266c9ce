package com.mibedor.feecha.android.data.clientserver;

/**
 * Several constants share one HTTP code, such as 401 for AUTHENTICATION_FAILED, TOKEN_INVALID and
 * INCORRECT_PASSWORD, so httpStatusCode alone cannot identify a constant.
 */
public enum StatusCode {
	SUCCESS(200),
	//Resource Modification Successful
	SUCCESS_CREATE(201),
	SUCCESS_UPDATE(201),
	SUCCESS_DELETE(204),
	//Login client auth errors	
	AUTHENTICATION_FAILED(401), 
	AUTHORISATION_FAILED(403),
	USER_BANNED(403),
    TOKEN_INVALID (401),
    USER_NOT_FOUND(404),
	FEECHA_NOT_FOUND(404),
	COMMENT_NOT_FOUND(404),
	CHANNEL_NOT_FOUND(404),
	

	//Login specific errors
    INCORRECT_PASSWORD(401),
    EMAIL_TAKEN(400),
    USERNAME_TAKEN(400),
	
	INVALID_FEECHA(400),
	INVALID_PROFILE(400),
	INVALID_LOCATION(400),
	INVALID_EMAIL(400),
	INVALID_DATA(400),
	SERVICE_ERROR_RETRY(500);
    
    /**
     * Http status code equivalent of this status.
     */
    public int httpStatusCode;
    
    private StatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
}
