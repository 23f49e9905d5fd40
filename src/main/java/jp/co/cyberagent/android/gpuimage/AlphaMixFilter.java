package jp.co.cyberagent.android.gpuimage;

/**
 * Mixes the filtered image (input) with a second texture, the frame before filtering, which
 * ClipFilterGroup hands over every frame: setMix(1) shows the second texture only, setMix(0) the
 * input only.
 */
public class AlphaMixFilter extends TwoInputFilter {
    private int mixLocation;
    private float mix;

    public AlphaMixFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float mixturePercent;\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    gl_FragColor = mix(textureColor, textureColor2, mixturePercent);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        mixLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMix(mix);
    }

    public void setMix(float mix) {
        this.mix = mix;
        setFloat(mixLocation, mix);
    }
}
