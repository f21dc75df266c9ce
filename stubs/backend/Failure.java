// Stand-in backend (see BackendServer): a request it refuses, answered as a StatusResponse.
package backend;

public class Failure extends Exception {

    public final StatusCode code;

    public Failure(StatusCode code, String message) {
        super(message);
        this.code = code;
    }
}
