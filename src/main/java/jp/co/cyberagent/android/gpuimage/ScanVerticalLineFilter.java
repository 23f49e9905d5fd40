/*
 * Vertical scan-line variant that reuses the horizontal filter's phase math but shifts the type
 * index by the photo flag.
 */
package jp.co.cyberagent.android.gpuimage;

public class ScanVerticalLineFilter extends ScanHorizontalLineFilter {

    @Override
    public void setLevel(FilterLevel level) {
        switch (level) {
        case LEVEL_1:
            applyLevel(0.5f);
            break;
        case LEVEL_2:
            applyLevel(0.36f);
            break;
        case LEVEL_3:
            applyLevel(0.64f);
            break;
        default:
            break;
        }
    }

    @Override
    public void applyLevel(float level) {
        float phase = (level + 0.25f) % 1.0f;
        int type = (int) Math.floor(phase * (2 - 0.001));
        float interpolation = (phase - type * 0.5f) * 2.0f;

        // Type 1 from the fixed levels becomes 3 for photos and 2 otherwise; interpolation is
        // unchanged.
        setInteger(levelLocation, type + (isPhoto() ? 2 : 1));
        setFloat(effectValueLocation, interpolation);
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
