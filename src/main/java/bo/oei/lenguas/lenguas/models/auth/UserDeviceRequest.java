/*
 * Request body that nests a device token one level deep, giving {"token": {"token": value}} when
 * serialized by field name.
 */
package bo.oei.lenguas.lenguas.models.auth;

public class UserDeviceRequest {

    private Token token;

    public UserDeviceRequest(String deviceToken) {
        token = new Token(deviceToken);
    }

    class Token {
        String token;
        Token(String deviceToken) {
            token = deviceToken;
        }
    }
}
