/*
 * Extends GPUImageFilter with four optional uniforms (level, inputSize, isPhoto and iTime) and a
 * factory that maps effect names to filter instances. onInit looks up each location, which stays
 * -1 when the shader has no such uniform, and every setter writes to GL only when its location is
 * known. The photo flag is remembered and sent again in onInitialized. Output size changes feed
 * inputSize when needsInputSize says so, and setTime wraps its argument before storing it.
 * createFilter is a chain of string comparisons that builds a new filter per call for every name
 * but one cached case.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.cache.ThreadScopedCache;
import jp.co.cyberagent.android.gpuimage.v2.FilmFilter;
import jp.co.cyberagent.android.gpuimage.v2.FilmOldFilter;
import jp.co.cyberagent.android.gpuimage.v2.FilmPastFilter;
import jp.co.cyberagent.android.gpuimage.v2.FilmSilentFilter;
import jp.co.cyberagent.android.gpuimage.v2.VcrOverlayGroup;
import jp.co.cyberagent.android.gpuimage.v2.VcrRecGroup;
import jp.co.cyberagent.android.gpuimage.v2.VcrStatusGroup;
import jp.co.cyberagent.android.gpuimage.model.EffectProperty;

/**
 * 在GPUImageFilter基础上增加了level, inputSize, isPhoto, iTime一组uniform属性作为输入
 */
public class UniformFilter extends GPUImageFilter {
	/**
	 * Kept even before any location is known; onInitialized() pushes it again, so a value set
	 * early still reaches the shader.
	 */
	private boolean photo = true;
    /**
     * Package-visible so the scan-line subclasses can write their computed type into the same
     * level uniform.
     */
    int levelLocation = -1;
    private int inputSizeLocation = -1;
    private int photoLocation = -1;
    private int timeLocation = -1;
    /**
     * Last size from onOutputSizeChanged or setInputSize; it may be null before either runs.
     */
    private PointF inputSize;
	/**
	 * Holds the wrapped time from setTime, not a FilterLevel, and stays 0 until setTime runs;
	 * getLevel returns it.
	 */
	private float level;
	
	public UniformFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
	}
	
    public void setPhoto(boolean photo) {
        this.photo = photo;
        // Before onInit the location is -1, so only the field changes, and onInitialized later
        // sends it as 1 or 0.
        if (photoLocation != -1) {
            setInteger(photoLocation, photo ? 1 : 0);
        }
    }
    
    @Override
    public void onInit() {
        // super.onInit must come first, because it creates the program that getProgram() returns.
        super.onInit();
        // glGetUniformLocation gives -1 for a name the shader does not declare or use.
        levelLocation = GLES20.glGetUniformLocation(getProgram(), "level");
        inputSizeLocation = GLES20.glGetUniformLocation(getProgram(), "inputSize");
        photoLocation = GLES20.glGetUniformLocation(getProgram(), "isPhoto");
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
    }
    
    @Override
    public void onInitialized() {
        super.onInitialized();
        setPhoto(photo);
    }
    
    public PointF getInputSize() {
        return this.inputSize;
    }
    
    public float getLevel() {
        return level;
    }

    public boolean isPhoto() {
        return this.photo;
    }

    public void setLevel(FilterLevel level) {
        // Unlike photo, the level is not stored, so a call before onInit has no later effect;
        // subclasses override this to write computed values.
        if (levelLocation != -1) {
            setInteger(levelLocation, level.getValue());
        }
    }

    /**
     * Called by onOutputSizeChanged when needsInputSize is true, and it can also be called
     * directly.
     */
    public void setInputSize(PointF inputSize) {
        this.inputSize = inputSize;
        // A null size is stored without error while the location is -1, but throws once the
        // location is known.
        if (inputSizeLocation != -1) {
            setFloatVec2(inputSizeLocation, new float[]{inputSize.x, inputSize.y});
        }
    }
    
    /**
     * GroupFilter.setTime also calls this for each of its UniformFilter members.
     */
    public void setTime(float ms) {
    	// Java's remainder keeps the sign: 250 becomes 48, 101 becomes 0 and -5 stays -5.
    	ms %= 101.0f;
    	this.level = ms;
    	// Negative or NaN results are stored in the field but never sent to iTime.
    	if (timeLocation != -1 && ms >= 0) {
    		setFloat(timeLocation, ms);
    	}
    } 
    
    @Override
    public void onOutputSizeChanged(int width, int height) {
        // super runs first, so GPUImageFilter's own size handling comes before the uniform write.
        super.onOutputSizeChanged(width, height);
        // The field is updated for every filter, while the uniform is written only for filters
        // that ask for it.
        this.inputSize = new PointF(width, height);
        if (needsInputSize()) {
        	setInputSize(new PointF(width, height));
        }
    }

    /**
     * 为true时，输出尺寸变化后会把尺寸写入inputSize uniform
     */
    public boolean needsInputSize(){
    	// The default is false; RevisitedVHSFilter and both scan-line filters return true.
    	return false;
    }

	/**
	 * 根据特效类名创建对应的滤镜，未知类名返回null
	 */
	public static UniformFilter createFilter(EffectProperty property) {
        // A null property throws here, while a null or unmatched class name falls through to
        // return null.
        String effectClassName = property.getEffectClassName();
        if (effectClassName != null) {
            // Matching is exact and case-sensitive, and some keys build a class with a different
            // name, such as GPUTestFilter giving SubtitleFilter and GPUFlashFilter giving
            // ColorFlowFilter.
            if (effectClassName.equals("GPUTestFilter")) {
                return new SubtitleFilter();
            } else if (effectClassName.equals("GPUAberrationFilter")) {
                return new AberrationFilter();
            } else if (effectClassName.equals("GPUAnaglyphFilter")) {
                return new AnaglyphFilter();
            } else if (effectClassName.equals("GPUBlackWhiteFilter")) {
                return new BlackWhiteFilter();
            } else if (effectClassName.equals("GPUCorruptFilter")) {
                return new CorruptFilter();
            } else if (effectClassName.equals("GPUCreaseFilter")) {
                return new CreaseFilter();
            } else if (effectClassName.equals("GPUCrosshatchFilter")) {
                return new CrosshatchFilter();
            } else if (effectClassName.equals("GPUDiffuseFilter")) {
                return new DiffuseFilter();
            } else if (effectClassName.equals("GPUEdgeFilter")) {
                return new EdgeFilter();
            } else if (effectClassName.equals("GPUFlashLightFilter")) {
                return new FlashLightFilter();
            } else if (effectClassName.equals("GPUFullMirrorFilter")) {
                return new FullMirrorFilter();
            } else if (effectClassName.equals("GPUGlitchFilter")) {
                return new GlitchFilter();
            } else if (effectClassName.equals("GPUHotLineFilter")) {
                return new HotLineFilter();
            } else if (effectClassName.equals("GPUMirrorFilter")) {
                return new MirrorFilter();
            } else if (effectClassName.equals("GPUMosaicFilter")) {
                return new MosaicFilter();
            } else if (effectClassName.equals("GPUSnowFilter")) {
                return new SnowFilter();
            } else if (effectClassName.equals("GPUSnowflakesFilter")) {
                return new SnowflakesFilter();
            } else if (effectClassName.equals("GPUStarMapFilter")) {
                return new StarMapFilter();
            } else if (effectClassName.equals("GPUStarMapFilterV2")) {
                return new StarMapFilterV2();
            } else if (effectClassName.equals("GPUTriangleMosaicFilter")) {
                return new TriangleMosaicFilter();
            } else if (effectClassName.equals("GPUWaveFilter")) {
                return new WaveFilter();
            } else if (effectClassName.equals("GPUImageScanHorizontalLineFilter")) {
                return new ScanHorizontalLineFilter();
            } else if (effectClassName.equals("GPUImageScanVerticalLineFilter")) {
                return new ScanVerticalLineFilter();
            } else if (effectClassName.equals("GPUHeartBeatFilter")) {
                return new HeartBeatFilter();
            } else if (effectClassName.equals("GPUVCRFilter")) {
                return new VCRFilter();
            } else if (effectClassName.equals("GPUGhostFilter")) {
                return new GhostFilter();
            } else if (effectClassName.equals("GPUMonitorFilter")) {
                return new MonitorFilter();
            } else if (effectClassName.equals("GPUVHSGlitchFilter")) {
                return new VHSGlitchFilter();
            } else if (effectClassName.equals("GPUBadTVFilter")) {
            	// This filter is not constructed here. The instance comes from a cache keyed by
            	// the current thread's id and the BadTVFilter class name, so repeated calls on one
            	// thread can return the same object, and a thread with nothing cached gets null.
            	Object retObj = ThreadScopedCache.get(Thread.currentThread().getId(), BadTVFilter.class.getName());
            	if (retObj == null) {
            		return null;
            	}
            	// The cast throws ClassCastException if the cached object is not a UniformFilter.
            	return (UniformFilter)retObj;
            } else if(effectClassName.equals("GPUBlushingFilter")){
                return new BlushingFilter();
            } else if (effectClassName.equals("GPURGBShadowFilter")) {
                return new RGBShadowFilter();
            } else if (effectClassName.equals("GPUPixelFilter")) {
                return new PixelFilter();
            } else if (effectClassName.equals("GPUSoulFilter")) {
                return new SoulFilter();
            } else if (effectClassName.equals("GPUVibrateFilter")) {
                return new VibrateFilter();
            } else if (effectClassName.equals("GPUPhantomFilter")) {
                return new PhantomFilter();
            } else if (effectClassName.equals("GPUFlashFilter")) {
                return new ColorFlowFilter();
            } else if (effectClassName.equals("GPUSwayFilter")) {
                return new SwayFilter();
            } else if (effectClassName.equals("GPUFlowFilter")) {
                return new FlowFilter();
            } else if (effectClassName.equals("GPUGlitchBurrFilter")) {
                return new GlitchBurrFilter();
            } else if (effectClassName.equals("GPUGlitchMpegFilter")) {
                return new GlitchMpegFilter();
            } else if (effectClassName.equals("GPUGlitchLineFilter")) {
                return new GlitchLineFilter();
            } else if (effectClassName.equals("GPUShadowFilter")) {
                return new ShadowFilter();
            } else if (effectClassName.equals("GPUTVGlitchFilter")) {
                return new TVGlitchFilter();
            } else if (effectClassName.equals("GPUTV2GlitchFilter")) {
                return new TV2GlitchFilter();
            } else if (effectClassName.equals("GPUNoiseLineFilter")) {
                return new NoiseLineFilter();
            } else if (effectClassName.equals("GPUGlitchTwistFilter")) {
                return new GlitchTwistFilter();
            } else if (effectClassName.equals("GPUOldTVFilter")) {
                return new OldTVFilter();
            } else if (effectClassName.equals("GPURevisitedVHSFilter")) {
            	return new RevisitedVHSFilter();
            } else if (effectClassName.equals("GPUScanVibrateFilter")) {
                return new ScanVibrateFilter();
            } else if (effectClassName.equals("GPUDazzingFilter")) {
                return new DazzingFilter();
            } else if (effectClassName.equals("GPUNegativeFilter")) {
                return new NegativeFilter();
            } else if (effectClassName.equals("GPUMirror2Filter")) {
                return new Mirror2Filter();
            } else if (effectClassName.equals("GPUMirror4Filter")) {
                return new Mirror4Filter();
            } else if (effectClassName.equals("GPUMirror9Filter")) {
                return new Mirror9Filter();
            } else if (effectClassName.equals("GPUSplit2Filter")) {
                return new Split2Filter();
            } else if (effectClassName.equals("GPUSplit3Filter")) {
                return new Split3Filter();
            } else if (effectClassName.equals("GPUSplit4Filter")) {
                return new Split4Filter();
            } else if (effectClassName.equals("GPUSplit6Filter")) {
                return new Split6Filter();
            } else if (effectClassName.equals("GPUSplit9Filter")) {
                return new Split9Filter();
            } else if (effectClassName.equals("GPURainDropFilter")) {
                return new RainDropFilter();
            } else if (effectClassName.equals("GPULightRaysFilter")) {
                return new LightRaysFilter();
            } else if (effectClassName.equals("GPULightSnowFilter")) {
                return new LightSnowFilter();
            } else if (effectClassName.equals("GPUEmberFilter")) {
                return new EmberFilter();
            } else if (effectClassName.equals("GPUSparkFilter")) {
                return new SparkFilter();
            } else if (effectClassName.equals("GPUWave2Filter")) {
                return new Wave2Filter();
            } else if (effectClassName.equals("GPUHolyLightFilter")) {
                return new HolyLightFilter();
            } else if (effectClassName.equals("GPUFilmFilter")) {
                // The four Film filters come from the v2 package imports.
                return new FilmFilter();
            } else if (effectClassName.equals("GPUFilmPastFilter")) {
                return new FilmPastFilter();
            } else if (effectClassName.equals("GPUFilmOldFilter")) {
                return new FilmOldFilter();
            } else if (effectClassName.equals("GPUFilmSilentFilter")) {
                return new FilmSilentFilter();
            } else if (effectClassName.equals("GPUFilmFrameFilter")) {
                // These three keys return VcrStatusGroup, VcrOverlayGroup and VcrRecGroup from the
                // v2 package.
                return new VcrStatusGroup();
            } else if (effectClassName.equals("GPUCassetteFilter")) {
                return new VcrOverlayGroup();
            } else if (effectClassName.equals("GPUFishEyeDvFilter")) {
                return new VcrRecGroup();
            }
        }
        
        // Reached for a null class name and for any name not listed above.
        return null;
    }
}
