/*
 * A two-input filter built with a null fragment shader, for subclasses.
 */
package jp.co.cyberagent.android.gpuimage;

public class TextureInputFilter extends TwoInputFilter {

    protected TextureInputFilter() {
        super(null);
    }
}
