package jp.co.cyberagent.android.gpuimage;

/**
 * Strength of an effect; getValue is what the "level" uniform receives.
 */
public enum FilterLevel {
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3);

    private final int value;

    FilterLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
