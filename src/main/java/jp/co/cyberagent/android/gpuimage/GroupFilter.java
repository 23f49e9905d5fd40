/*
 * Wraps a GPUImageFilterGroup so that a chain of filters can be used wherever one UniformFilter is
 * expected. Size, init, draw and frame-texture calls go straight to the group, and setTime reaches
 * this object and each member that is a UniformFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

/**
 * 把所有绘制和生命周期调用转交给内部的滤镜组
 */
public class GroupFilter extends UniformFilter {
    protected GPUImageFilterGroup filters = new GPUImageFilterGroup();
    
    public GroupFilter() {
		// The null shaders are never compiled, since onInit forwards to the group without calling
		// super.
		super(null, null);
	}

    @Override
    public void onOutputSizeChanged(int width, int height) {
        filters.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDestroy() {
        filters.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onInit() {
        filters.onInit();
    }

    @Override
    public void onInitialized() {
        filters.onInitialized();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertices, FloatBuffer textureCoordinates) {
    	filters.onDraw(textureId, vertices, textureCoordinates);
    }

    @Override
    public void setFrameTexture(int textureId) {
        filters.setFrameTexture(textureId);
    }

	public void addFilter(GPUImageFilter filter) {
		filters.addFilter(filter);
	}

    @Override
    public void setTime(float ms) {
    	super.setTime(ms);
    	// Members that are not UniformFilter get no time.
    	for (GPUImageFilter filter : filters.getFilters()) {
    		if (filter instanceof UniformFilter) {
    			((UniformFilter)filter).setTime(ms);
    		}
    	}
    }
}
