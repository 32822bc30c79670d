/*
 * Sorts an HTTP failure into one of three error-type codes by its status. The HttpException is
 * kept for callers unless its status is 422 or the cause is not an HttpException.
 */
package bo.oei.lenguas.lenguas.exceptions;

import retrofit2.HttpException;

public class HttpStatusException extends Throwable{
    public static final int ERROR_TYPE_NONE = 0;
    public static final int ERROR_TYPE_NOT_FOUND = 1;
    public static final int ERROR_TYPE_FORBIDDEN = 2;

    private HttpException response;
    private int errorType;

    public HttpStatusException(String message, Throwable cause) {
        super(message, cause);
        // Set before parsing so a 422 or a non-HTTP cause keeps the none type.
        errorType = ERROR_TYPE_NONE;
        parseResponse(cause);
    }

    public int getError(){return errorType;}
    private void mapStatusToType(int httpStatus){
        // Only 404 and 403 get their own codes; 500, for example, maps to none.
        switch (httpStatus){
            case 404:
                errorType = ERROR_TYPE_NOT_FOUND;
                break;
            case 403:
                errorType = ERROR_TYPE_FORBIDDEN;
                break;
            default:
                errorType = ERROR_TYPE_NONE;
        }
    }

    public HttpException getResponse() {
        return response;
    }

    private void parseResponse(Throwable cause){
        try{
            HttpException he = (HttpException) cause;
            if(he.code() == 422) {
                response = null;
                return;
            }
            mapStatusToType(he.code());
            response = he;
        }catch (Exception e){
            response = null;
        }
    }
}
