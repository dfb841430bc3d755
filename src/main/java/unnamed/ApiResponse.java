package unnamed;

/**
 * One answer of the portal, read from {"code":200,"message":"OK","data":...}; a paged list also
 * carries offset (where the next page starts), total and limit. Any code but 200 is an error.
 * StalkerApiClient writes its own codes the same way: 1000 no network, 1001 an answer it can't
 * read, 1002 any other failure, 1003 a timeout.
 */
public class ApiResponse<T> {
    int code;
    String message;
    T data;
    int offset;
    int total;
    int limit;

    public ApiResponse() {
    }

    public ApiResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isError() {
        return code != 200;
    }
}
