/*
 * Request body for sign-up. The outer object only wraps UserData, so the fields serialize nested
 * under the user key. The public constructor builds the nested data in one step, and because
 * UserData's constructor is package-private, only code in this package can create it directly.
 */
package bo.oei.lenguas.lenguas.models.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up body; serializes as {"user": {"email", "password", "name", "last", "alias", "gender",
 * "birth_date"}}. gender is MASCULINO or FEMENINO and birthDate is "yyyy-MM-dd".
 */
public class User {

    @SerializedName("user")
    private UserData user;

    public User(String email, String password, String name, String last, String alias,
                String gender, String birthDate) {
        // All seven values are stored as given. Nothing here checks, trims or reformats them, so
        // gender and birthDate must already be in the shape the class comment names.
        this.user = new UserData(email, password, name, last, alias, gender, birthDate);
    }

    public UserData getUser() {
        return user;
    }

    public static class UserData {

        @SerializedName("email")
        private String email;

        @SerializedName("password")
        private String password;

        @SerializedName("name")
        private String name;

        @SerializedName("last")
        private String last;

        @SerializedName("alias")
        private String alias;

        @SerializedName("gender")
        private String gender;

        @SerializedName("birth_date")
        private String birthDate;

        UserData(String email, String password, String name, String last, String alias,
                 String gender, String birthDate) {
            this.email = email;
            this.password = password;
            this.name = name;
            this.last = last;
            this.alias = alias;
            this.gender = gender;
            this.birthDate = birthDate;
        }

        /**
         * Only email and password have getters; the other five fields are written only for
         * serialization.
         */
        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }
}
