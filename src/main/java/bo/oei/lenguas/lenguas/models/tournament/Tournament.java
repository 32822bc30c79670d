/*
 * Gson model of a tournament. It is mutable through setters, so it can be built by parsing or
 * field by field. Identity rests on the id alone: equals and hashCode ignore every other field. As
 * a result, two copies with different names or statuses still match, so a list lookup or set
 * treats a refreshed copy as the same tournament. Dates and catalogue values stay raw strings, and
 * nothing here parses or compares them.
 */
package bo.oei.lenguas.lenguas.models.tournament;

import com.google.gson.annotations.SerializedName;

/**
 * Tournament as listed by the server and cached in the tournaments table. Dates are yyyy-MM-dd
 * strings; system_date is the server's current date. Two tournaments are equal when their ids
 * match.
 */
public class Tournament {

    /**
     * The key for equals and hashCode. Changing it through setId changes the hash, so do not
     * change it while the object sits in a HashSet or serves as a HashMap key, or it can no longer
     * be found there.
     */
    @SerializedName("id_tournament")
    private int id;

    @SerializedName("language")
    private String language;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("prize")
    private String prize;

    @SerializedName("banner")
    private String banner;

    /**
     * A raw string; this class does not check which values it may take.
     */
    @SerializedName("status")
    private String status;

    /**
     * startDate, expirationDate and systemDate are zero-padded year-month-day strings, so
     * compareTo on two of them orders them by date. Nothing in this class parses them.
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("expiration_date")
    private String expirationDate;

    @SerializedName("system_date")
    private String systemDate;

    @SerializedName("cat_tournament_type")
    private String catTournamentType;

    @SerializedName("cat_tournament_level")
    private String catTournamentLevel;

    @SerializedName("cat_prize_type")
    private String catPrizeType;

    /**
     * Whether the user is already enrolled; null when the server did not say.
     */
    @SerializedName("user_active")
    private Boolean userActive;

    /**
     * cardsPerRound and the points fields are plain counts stored as received, and each stays 0
     * when its key is missing.
     */
    @SerializedName("cards_per_round")
    private int cardsPerRound;

    @SerializedName("lesson_card_points")
    private int lessonCardPoints;

    @SerializedName("user_count")
    private int userCount;

    /**
     * lessonPointsRequirement and practicePointsRequirement are kept apart, and nothing here
     * checks a user's points against either of them.
     */
    @SerializedName("lesson_points_requirement")
    private int lessonPointsRequirement;

    @SerializedName("practice_points_requirement")
    private int practicePointsRequirement;

    /**
     * Whether the tournament asks the user for a CI (identity card number). Not cached.
     */
    @SerializedName("require_ci")
    private boolean requireCi;

    /**
     * An empty constructor for filling an instance through its setters.
     */
    public Tournament() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }

    public String getCatTournamentType() {
        return catTournamentType;
    }

    public void setCatTournamentType(String catTournamentType) {
        this.catTournamentType = catTournamentType;
    }

    public String getCatTournamentLevel() {
        return catTournamentLevel;
    }

    public void setCatTournamentLevel(String catTournamentLevel) {
        this.catTournamentLevel = catTournamentLevel;
    }

    public String getCatPrizeType() {
        return catPrizeType;
    }

    public void setCatPrizeType(String catPrizeType) {
        this.catPrizeType = catPrizeType;
    }

    /**
     * Returns the boxed value so callers can tell "not said" (null) from false. Unboxing the
     * result straight into a boolean throws NullPointerException when it is null.
     */
    public Boolean getUserActive() {
        return userActive;
    }

    public void setUserActive(Boolean userActive) {
        this.userActive = userActive;
    }

    public int getCardsPerRound() {
        return cardsPerRound;
    }

    public void setCardsPerRound(int cardsPerRound) {
        this.cardsPerRound = cardsPerRound;
    }

    public int getLessonCardPoints() {
        return lessonCardPoints;
    }

    public void setLessonCardPoints(int lessonCardPoints) {
        this.lessonCardPoints = lessonCardPoints;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getLessonPointsRequirement() {
        return lessonPointsRequirement;
    }

    public void setLessonPointsRequirement(int lessonPointsRequirement) {
        this.lessonPointsRequirement = lessonPointsRequirement;
    }

    public int getPracticePointsRequirement() {
        return practicePointsRequirement;
    }

    public void setPracticePointsRequirement(int practicePointsRequirement) {
        this.practicePointsRequirement = practicePointsRequirement;
    }

    /**
     * Has no setter, so this value is set only by parsing.
     */
    public boolean isRequireCi() {
        return requireCi;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is always equal, without comparing any fields.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false. An instance of a subclass with
        // the same id still counts as equal.
        if (!(obj instanceof Tournament)) {
            return false;
        }
        // Only the ids decide: two objects with id 7 but different names or statuses are equal.
        return this.id == ((Tournament) obj).id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal tournaments always hash the same and the equals/hashCode
        // contract holds; for example, id 7 hashes to 7.
        return id;
    }
}
