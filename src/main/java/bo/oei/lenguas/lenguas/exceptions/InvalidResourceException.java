package bo.oei.lenguas.lenguas.exceptions;

import retrofit2.HttpException;

/**
 * Extends Throwable, not Exception, so catch (Exception) blocks miss it.
 */
public class InvalidResourceException extends Throwable {
    private HttpException response;

    public InvalidResourceException(Throwable cause) {
        super(cause);
        parseResponse(cause);
    }

    public HttpException getResponse() {
        return response;
    }

    /**
     * response is kept only for an HttpException whose code() is 404 or 422. Anything else leaves it
     * null.
     */
    private void parseResponse(Throwable cause){
        response = null;
        try{
            HttpException he = (HttpException) cause;
            if(he.code() == 404 || he.code() == 422)
                response = he;
        }catch (Exception e){
        }
    }
}
