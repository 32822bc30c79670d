/*
 * Gson model that keeps only the first name and first surname of the person. Gson ignores any
 * other keys when it parses.
 */
package bo.oei.lenguas.lenguas.models.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The person behind a user account, as UserSelf's "person" envelope carries it.
 */
public class Person {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("first_surname")
    private String firstSurname;

    public String getFirstName() {
        return firstName;
    }

    public String getFirstSurname() {
        return firstSurname;
    }
}
