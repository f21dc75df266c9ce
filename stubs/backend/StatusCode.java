// Stand-in backend (see BackendServer): the status codes it answers with, by the names the app's StatusCode parses.
package backend;

/**
 * Each name goes into the body's status.statusCode; its number is the HTTP status of the reply.
 */
public enum StatusCode {
    SUCCESS(200),
    AUTHENTICATION_FAILED(401),
    AUTHORISATION_FAILED(403),
    TOKEN_INVALID(401),
    USER_NOT_FOUND(404),
    FEECHA_NOT_FOUND(404),
    COMMENT_NOT_FOUND(404),
    INCORRECT_PASSWORD(401),
    EMAIL_TAKEN(400),
    USERNAME_TAKEN(400),
    INVALID_FEECHA(400),
    INVALID_PROFILE(400),
    INVALID_LOCATION(400),
    INVALID_EMAIL(400),
    INVALID_DATA(400),
    SERVICE_ERROR_RETRY(500);

    public final int httpStatus;

    private StatusCode(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
