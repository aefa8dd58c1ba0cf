package Common;

/**
 * An HTTP request and its answer: the URL to ask, then the status code and body that came back
 */
public class RequestObject
{
    public String url;
    public int statusCode;
    public String response;
}
