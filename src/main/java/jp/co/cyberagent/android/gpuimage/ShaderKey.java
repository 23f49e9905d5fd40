/*
 * Names every shader source that filters request from GPUImageNativeLibrary.getShaderSource, and
 * ties each one to a fixed integer that getValue returns. Numbers run from 0 to 96 in declaration
 * order with none repeated, so each value currently equals ordinal().
 */
package jp.co.cyberagent.android.gpuimage;

public enum ShaderKey {
	/**
	 * Values are written out rather than taken from position, so adding or reordering constants
	 * means assigning each number by hand and keeping the sequence free of duplicates.
	 */
	KEY_GPUAberrationFilterFragmentShader(0),
    KEY_GPUAnaglyphFilterFragmentShader(1),
    KEY_GPUAngelLightFilterFragmentShader(2),
    KEY_GPUBadTVFilterFragmentShader(3),
    KEY_GPUBlackWhiteFilterFragmentShader(4),
    KEY_GPUBlushingFilterFragmentShader(5),
    KEY_GPUBulgeDistortionFilterFshFragmentShader(6),
    KEY_GPUChromaticalFilterFragmentShader(7),
    KEY_GPUCorruptFilterFragmentShader(8),
    KEY_GPUCreaseFilterFragmentShader(9),
    KEY_GPUCrosshatchFilterFragmentShader(10),
    KEY_GPUDazzingFilterFragmentShader(11),
    KEY_GPUDiffuseFilterFragmentShader(12),
    KEY_GPUEdgeFilterFragmentShader(13),
    KEY_GPUEmberFilterFragmentShader(14),
    KEY_GPUFilmAnaglyphRgbFragmentShader(15),
    KEY_GPUFilmBwFragmentShader(16),
    KEY_GPUFilmCassetteFragmentShader(17),
    KEY_GPUFilmFishEyeFragmentShader(18),
    KEY_GPUFilmFrameWaterFragmentShader(19),
    KEY_GPUFilmOldFragmentShader(20),
    KEY_GPUFilmPastFragmentShader(21),
    KEY_GPUFilmSharpenFragmentShader(22),
    KEY_GPUFilmSilentFragmentShader(23),
    KEY_GPUFlashFilterFragmentShader(24),
    KEY_GPUFlashLightFilterFragmentShader(25),
    KEY_GPUFlowFilterFragmentShader(26),
    KEY_GPUFullMirrorFilterFragmentShader(27),
    KEY_GPUGhostFilterFragmentShader(28),
    KEY_GPUGlitchBurrFilterFragmentShader(29),
    KEY_GPUGlitchFilterFragmentShader(30),
    KEY_GPUGlitchMpegFilterFragmentShader(31),
    KEY_GPUGlitchTwistFilterFragmentShader(32),
    KEY_GPUHeartBeatFilterFragmentShader(33),
    KEY_GPUHotLineFilterFragmentShader(34),
    KEY_GPUImageLookUpFilterFragmentShader(35),
    KEY_GPUImageScreenBlendFilterV2FragmentShader(36),
    /**
     * Its name marks a vertex shader; keys of either kind share one number space.
     */
    KEY_GPUImageSharpenFilterV2VertexShader(37),
    KEY_GPUImageSharpenFilterV2FragmentShader(38),
    KEY_GPUImageTiltShiftFilterFragmentShader(39),
    KEY_GPUImageToneCurveFilterV2FragmentShader(40),
    KEY_GPUImageToolsFilterFragmentShader(41),
    KEY_GPUImageToolsFilterV2FragmentShader(42),
    KEY_GPULightRaysFilterFragmentShader(43),
    KEY_GPULightSnowFilterFragmentShader(44),
    KEY_GPULineGlitchFilterFragmentShader(45),
    KEY_GPUMirror2FilterFragmentShader(46),
    KEY_GPUMirror4FilterFragmentShader(47),
    KEY_GPUMirror9FilterFragmentShader(48),
    KEY_GPUMirrorFilterFragmentShader(49),
    KEY_GPUMonitorFilterFragmentShader(50),
    KEY_GPUMosaicFilterFragmentShader(51),
    KEY_GPUNegativeFilterFragmentShader(52),
    KEY_GPUNoiseLineFilterFragmentShader(53),
    KEY_GPUPhantomFilterFragmentShader(54),
    KEY_GPUPixelFilterFragmentShader(55),
    KEY_GPURainDropFilterFragmentShader(56),
    /**
     * Used by RevisitedVHSFilter's constructor to fetch its fragment source.
     */
    KEY_GPURevisitedVHSFilterFragmentShader(57),
    KEY_GPURGBShadowFilterFragmentShader(58),
    /**
     * Shared by both scan-line filters, since the vertical one inherits the horizontal
     * constructor.
     */
    KEY_GPUScanlineFilterFshFragmentShader(59),
    KEY_GPUScanvibrateFilterFragmentShader(60),
    KEY_GPUSelectiveBlurGroupFilterFragmentShader(61),
    KEY_GPUShadowFilterFragmentShader(62),
    KEY_GPUSnowFilterFragmentShader(63),
    KEY_GPUSnowflakesFilterFragmentShader(64),
    KEY_GPUSoulFilterFragmentShader(65),
    KEY_GPUSparkFilterFragmentShader(66),
    KEY_GPUSplit2FilterFragmentShader(67),
    KEY_GPUSplit3FilterFragmentShader(68),
    KEY_GPUSplit4FilterFragmentShader(69),
    KEY_GPUSplit6FilterFragmentShader(70),
    KEY_GPUSplit9FilterFragmentShader(71),
    KEY_GPUStarMapFilterFragmentShader(72),
    KEY_GPUStarMapFilterV2FragmentShader(73),
    KEY_GPUSwayFilterFragmentShader(74),
    KEY_GPUTriangleMosaicFilterFragmentShader(75),
    KEY_GPUTV2GlitchFilterFragmentShader(76),
    KEY_GPUTVGlitchFilterFragmentShader(77),
    KEY_GPUVCRFilterFragmentShader(78),
    KEY_GPUVHSGlitchFilterFragmentShader(79),
    KEY_GPUVibrateFilterFragmentShader(80),
    KEY_GPUWave2FilterFragmentShader(81),
    KEY_GPUWaveFilterFragmentShader(82),
    /**
     * The IS-prefixed keys take 83 to 94, directly after the GPU-prefixed ones.
     */
    KEY_ISBlurZoomTransitionFilterFshFragmentShader(83),
    KEY_ISColorFadeTransitionFilterFshFragmentShader(84),
    KEY_ISColorFlashTransitionFilterFshFragmentShader(85),
    KEY_ISCrossDissolveTransitionFilterFshFragmentShader(86),
    KEY_ISGlitchNoiseTransitionFilterFshFragmentShader(87),
    KEY_ISGlitchVhsTransitionFilterFshFragmentShader(88),
    KEY_ISMosaicTransitionFilterFshFragmentShader(89),
    KEY_ISMoveTransitionFilterFshFragmentShader(90),
    KEY_ISScanTransitionFilterFshFragmentShader(91),
    KEY_ISSlideTransitionFilterFshFragmentShader(92),
    KEY_ISSpinTransitionFilterFshFragmentShader(93),
    KEY_ISWipeTransitionFilterFshFragmentShader(94),
	/**
	 * Numbering continues past the IS-prefixed keys without a gap, at 95 and 96.
	 */
	KEY_Share_WeChatFragmentShader(95),
	KEY_Share_WeChat2FragmentShader(96);
    /**
     * Fixed number for this key; it is final and set once by the constructor.
     */
    private final int value;

    private ShaderKey(int value) {
        this.value = value;
    }

    /**
     * Returns the explicit number, so a key keeps its number even if constants move in the list.
     */
    public int getValue() {
        return this.value;
    }
}
