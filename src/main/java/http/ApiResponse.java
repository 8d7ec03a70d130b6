package http;

/** HTTP answer: status code (0 when none came) and body text. */
public class ApiResponse {

    private final int statusCode;
    /**
     * Null when no body could be read, or when the request failed.
     */
    private final String content;

    public ApiResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
