/*
 * Mutable pair of counters for one word, with no bounds and no logic of its own. Callers read each
 * count and overwrite it through the setters.
 */
package bo.oei.lenguas.lenguas.models.game;

/**
 * Right and wrong answer counts for one word during a lesson. Kept in memory only, never sent as
 * JSON.
 */
public class CardProgress {

    private int rightCount;

    private int wrongCount;

    /**
     * Takes the starting counts as given, for example (0, 0) for a word not yet answered; nothing
     * here rejects negative values.
     */
    public CardProgress(int rightCount, int wrongCount) {
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }
}
