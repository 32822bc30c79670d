/*
 * Gson model of the signed-in user's own profile as the server returns it, with most fields mapped
 * to one JSON key each. The person record arrives inside a "data" envelope. getPerson is the only
 * accessor that does more than read a field: it unwraps that envelope.
 */
package bo.oei.lenguas.lenguas.models.auth;

import bo.oei.lenguas.lenguas.models.LenguasResponse;

import com.google.gson.annotations.SerializedName;

public class UserSelf {

    @SerializedName("id_user")
    private int idUser;

    @SerializedName("email")
    private String email;

    @SerializedName("social_id")
    private String socialId;

    @SerializedName("cat_type_user")
    private String catTypeUser;

    /**
     * The server nests the person under a "data" key, so the field holds the envelope rather than
     * a Person.
     */
    @SerializedName("person")
    private LenguasResponse<Person> person;

    @SerializedName("alias")
    private String alias;

    /**
     * The server sends this as a number rather than a JSON boolean, so it stays an int and
     * isBeta() returns it unchanged for callers to compare.
     */
    @SerializedName("is_beta")
    private int isBeta;

    @SerializedName("oei")
    private boolean oei;

    @SerializedName("enlace")
    private String enlace;

    @SerializedName("encode")
    private String encode;

    @SerializedName("datos_actualizados")
    private boolean datosActualizados;

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getCatTypeUser() {
        return catTypeUser;
    }

    public void setCatTypeUser(String catTypeUser) {
        this.catTypeUser = catTypeUser;
    }

    /**
     * Returns the Person from the envelope's data field, so the reply must have included the
     * "person" key.
     */
    public Person getPerson() {
        return person.getData();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isOei() {
        return oei;
    }

    public void setOei(boolean oei) {
        this.oei = oei;
    }

    public int isBeta() {
        return isBeta;
    }

    public void setBeta(int beta) {
        isBeta = beta;
    }

    public String getEnlace() {
        return enlace;
    }

    // Does not store the value.
    public void setEnlace(String enlace) {
    }

    public String getEncode() {
        return encode;
    }

    // Does not store the value.
    public void setEncode(String encode) {
    }

    public boolean getDatosActualizados() {
        return datosActualizados;
    }

    // Does not store the value.
    public void setDatosActualizados(boolean datosActualizados) {
    }
}
