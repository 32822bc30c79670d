/*
 * Model of one card in a lesson, filled from JSON or built on the client by the static factories.
 * catCardType says what kind of card it is, and the factories use it to mark feedback,
 * lesson-complete, review-end, practice-end, round-end and tournament-info cards. Every factory
 * card gets the same ids (1, 0 and 1), so only catCardType and the few fields each factory fills
 * tell these cards apart. Only idLessonCard and idLesson have setters, so everything else is fixed
 * once the card is built.
 */
package bo.oei.lenguas.lenguas.models.game;

import com.google.gson.annotations.SerializedName;

public class LessonCard {

    /**
     * Gson fills each field from its snake_case key. LessonCard has no no-arg constructor, so a
     * field missing from the JSON keeps the Java default: 0 for an int, null for a String or
     * Boolean.
     */
    @SerializedName("id_lesson_card")
    private int idLessonCard;
    @SerializedName("id_lesson")
    private int idLesson;
    @SerializedName("id_card")
    private int idCard;
    @SerializedName("cat_card_type")
    private String catCardType;
    @SerializedName("cat_word_instance")
    private String catWordInstance;
    @SerializedName("cat_feedback_conf")
    private String catFeedbackConf;
    @SerializedName("id_key_item")
    private String idKeyItem;
    /**
     * Boxed: null when the key is absent, and null on every card the factories build.
     */
    @SerializedName("configured")
    private Boolean configured;
    @SerializedName("cat_key_item_type")
    private String catKeyItemType;
    /**
     * Six option slots, each a plain string; createTournamentInfo reuses the first one to carry
     * its image value.
     */
    @SerializedName("option_dict_word_1")
    private String optionDictWord1;
    @SerializedName("option_dict_word_2")
    private String optionDictWord2;
    @SerializedName("option_dict_word_3")
    private String optionDictWord3;
    @SerializedName("option_dict_word_4")
    private String optionDictWord4;
    @SerializedName("option_dict_word_5")
    private String optionDictWord5;
    @SerializedName("option_dict_word_6")
    private String optionDictWord6;
    /**
     * Four free-form configuration strings, left null on every factory-built card.
     */
    @SerializedName("configuration_1")
    private String configuration1;
    @SerializedName("configuration_2")
    private String configuration2;
    @SerializedName("configuration_3")
    private String configuration3;
    @SerializedName("configuration_4")
    private String configuration4;
    /**
     * Read through hasImage rather than a get-prefixed getter. Every factory sets it to true
     * except createFeedbackCard, which takes it from its argument.
     */
    @SerializedName("with_image")
    private Boolean withImage;


    /**
     * Takes all twenty fields by position, in declaration order. Many of the parameters are
     * Strings, so swapping two of them still compiles, and each factory call has to be checked
     * argument by argument.
     */
    public LessonCard(int idLessonCard, int idLesson, int idCard, String catCardType, String catWordInstance,
        String catFeedbackConf, String idKeyItem, Boolean configured, String catKeyItemType, String optionDictWord1,
        String optionDictWord2, String optionDictWord3, String optionDictWord4, String optionDictWord5,
        String optionDictWord6, String configuration1, String configuration2, String configuration3, String configuration4,
        Boolean withImage) {
        this.idLessonCard = idLessonCard;
        this.idLesson = idLesson;
        this.idCard = idCard;
        this.catCardType = catCardType;
        this.catWordInstance = catWordInstance;
        this.catFeedbackConf = catFeedbackConf;
        this.idKeyItem = idKeyItem;
        this.configured = configured;
        this.catKeyItemType = catKeyItemType;
        this.optionDictWord1 = optionDictWord1;
        this.optionDictWord2 = optionDictWord2;
        this.optionDictWord3 = optionDictWord3;
        this.optionDictWord4 = optionDictWord4;
        this.optionDictWord5 = optionDictWord5;
        this.optionDictWord6 = optionDictWord6;
        this.configuration1 = configuration1;
        this.configuration2 = configuration2;
        this.configuration3 = configuration3;
        this.configuration4 = configuration4;
        this.withImage = withImage;
    }

    /**
     * This and setIdLessonCard below are the only setters; the rest of the card cannot change
     * after construction.
     */
    public int getIdLessonCard() {
        return idLessonCard;
    }

    public void setIdLessonCard(int idLessonCard) {
        this.idLessonCard = idLessonCard;
    }

    public int getIdLesson() {
        return idLesson;
    }

    public void setIdLesson(int idLesson) {
        this.idLesson = idLesson;
    }

    public int getIdCard() {
        return idCard;
    }

    public String getCatCardType() {
        return catCardType;
    }

    public String getCatWordInstance() {
        return catWordInstance;
    }

    public String getCatFeedbackConf() {
        return catFeedbackConf;
    }

    public String getIdKeyItem() {
        return idKeyItem;
    }

    public Boolean getConfigured() {
        return configured;
    }

    public String getCatKeyItemType() {
        return catKeyItemType;
    }

    public String getOptionDictWord1() {
        return optionDictWord1;
    }

    public String getOptionDictWord2() {
        return optionDictWord2;
    }

    public String getOptionDictWord3() {
        return optionDictWord3;
    }

    public String getOptionDictWord4() {
        return optionDictWord4;
    }

    public String getOptionDictWord5() {
        return optionDictWord5;
    }

    public String getOptionDictWord6() {
        return optionDictWord6;
    }

    public String getConfiguration1() {
        return configuration1;
    }

    public String getConfiguration2() {
        return configuration2;
    }

    public String getConfiguration3() {
        return configuration3;
    }

    public String getConfiguration4() {
        return configuration4;
    }

    /**
     * Returns the boxed value, so it is null for a deserialized card whose JSON lacked
     * "with_image", and unboxing it in a condition then throws NullPointerException.
     */
    public Boolean hasImage() {
        return withImage;
    }

    /**
     * Builds a TINPAL_FEEDBACK card that carries only the given key item and image flag; every
     * other string, and the configured flag, is null. For example, createFeedbackCard("k", false)
     * yields idKeyItem "k", hasImage false and ids 1, 0, 1.
     */
    public static LessonCard createFeedbackCard(String idKeyItem, boolean withImage) {
        return new LessonCard(
                1,
                0,
                1,
                "TINPAL_FEEDBACK",
                null,
                null,
                idKeyItem,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                withImage
        );
    }

    /**
     * Marker card of type LESSON_COMPLETE, with every optional field null and the image flag true.
     */
    public static LessonCard createLessonComplete() {
        return new LessonCard(
                1,
                0,
                1,
                "LESSON_COMPLETE",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
        );
    }

    /**
     * Same shape as createLessonComplete, but typed LESSON_REVIEW_END.
     */
    public static LessonCard createReviewEnd() {
        return new LessonCard(
                1,
                0,
                1,
                "LESSON_REVIEW_END",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
        );
    }

    /**
     * Same shape as createLessonComplete, but typed LESSON_PRACTICE_END.
     */
    public static LessonCard createPracticeEnd() {
        return new LessonCard(
                1,
                0,
                1,
                "LESSON_PRACTICE_END",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
        );
    }

    /**
     * Same shape as createLessonComplete, but typed LESSON_ROUND_END.
     */
    public static LessonCard createRoundEnd() {
        return new LessonCard(
                1,
                0,
                1,
                "LESSON_ROUND_END",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
        );
    }

    /**
     * The image argument goes into the tenth constructor slot, optionDictWord1, so readers get it
     * back through getOptionDictWord1 rather than through an image field. Every other optional
     * field is null and the image flag is true.
     */
    public static LessonCard createTournamentInfo(String image) {
        return new LessonCard(
                1,
                0,
                1,
                "TOURNAMENT_INFO",
                null,
                null,
                null,
                null,
                null,
                image,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
        );
    }
}
