/*
 * Gson model of an organization with an empty constructor and a setter for every field, so it can
 * be filled either by parsing or field by field. The catalogue-style strings are kept exactly as
 * received, and nothing here maps them to other values.
 */
package bo.oei.lenguas.lenguas.models.club;

import com.google.gson.annotations.SerializedName;

/**
 * Organization a club belongs to. Cached in the organizations table.
 */
public class Organization {

    /**
     * Stays 0 when the key is missing, so an absent id cannot be told apart from an id of 0.
     */
    @SerializedName("id_organization")
    private int idOrganization;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("cat_organization_type")
    private String catOrganizationType;

    /**
     * cat_municipio and municipio are separate keys, and each is stored as received without being
     * checked against the other.
     */
    @SerializedName("cat_municipio")
    private String catMunicipio;

    @SerializedName("municipio")
    private String municipio;

    /**
     * Held as a raw string; nothing here checks or builds the URL.
     */
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * A no-argument constructor, so an instance can be created empty and then filled through the
     * setters.
     */
    public Organization() {}

    public int getIdOrganization() {
        return idOrganization;
    }

    public void setIdOrganization(int idOrganization) {
        this.idOrganization = idOrganization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCatOrganizationType() {
        return catOrganizationType;
    }

    public void setCatOrganizationType(String catOrganizationType) {
        this.catOrganizationType = catOrganizationType;
    }

    public String getCatMunicipio() {
        return catMunicipio;
    }

    public void setCatMunicipio(String catMunicipio) {
        this.catMunicipio = catMunicipio;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
