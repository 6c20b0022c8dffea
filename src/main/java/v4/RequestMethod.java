package v4;

/**
 * HTTP methods of a request.
 */
public enum RequestMethod {
    GET,
    POST
}
