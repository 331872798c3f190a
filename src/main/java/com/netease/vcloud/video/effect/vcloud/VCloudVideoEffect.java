/*
 * Adapts the VideoEffect interface onto a CoreFilter that runs GPU filters over camera buffers,
 * textures and bitmaps. One of the two init methods must run first to create the CoreFilter and
 * the beauty filter. Until then, and after filterUnInit, setFilterType does nothing and the
 * frame-filtering methods return null or 0. setFilterType builds a GroupFilter from a color filter
 * and the beauty filter, while the image-adjust setters install a separate ImageAdjustFilter; each
 * setVideoFilter call replaces whatever chain CoreFilter held. The synchronized methods share this
 * state with a background thread that re-applies the chain after the frame size changes.
 */
package com.netease.vcloud.video.effect.vcloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.SystemClock;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.vcloud.advanced.BeautyFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.BrooklynFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.CalmFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.CleanFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.FairytaleFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.HealthyFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.ImageAdjustFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.NatureFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.PixarFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.TenderFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.WhitenFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;
import com.netease.vcloud.video.effect.vcloud.base.BaseFilter;
import com.netease.vcloud.video.effect.vcloud.base.GPUImageCompatibleFilter;
import com.netease.vcloud.video.effect.vcloud.base.GroupFilter;
import com.netease.vcloud.video.effect.vcloud.core.CoreFilter;

import java.util.LinkedList;

public class VCloudVideoEffect extends VideoEffect {

    /**
     * Null before init and after filterUnInit; the frame methods check it before use.
     */
    private CoreFilter mFilter;
    private Context mContext;

    /**
     * Last requested levels, kept so setFilterType can push them into the filters it creates fresh
     * on each call.
     */
    private float mFilterLevel = 0.0f;
    private int mBeautifyLevel = 0;

    private BeautyFilter mBeautyFilter;
    /**
     * Color filter whose strength setFilterLevel changes; set to null for whiten, where
     * WhitenFilter is added without a level.
     */
    private GPUImageFilter mCurrentFilter;
    /**
     * Type to re-apply after a frame-size change; null means no type chain is active.
     */
    private FilterType mCurrentType;

    /**
     * Created lazily by the image-adjust setters and cleared on filterUnInit, so a later init gets
     * a new one.
     */
    private ImageAdjustFilter mImageAdjustFilter;

    /**
     * Size of the last buffer seen; both start at 0, so the first buffer passed in always counts
     * as a size change.
     */
    private int mCurrentWidth = 0;
    private int mCurrentHeight = 0;

    /**
     * Must run on a thread with a current EGL context, which is handed to CoreFilter; always
     * returns true.
     */
    @Override
    public boolean filterInit(Context context) {
        mContext = context;
        EGLContext eglContext = EGL14.eglGetCurrentContext();
        mFilter = new CoreFilter(eglContext);
        mBeautyFilter = new BeautyFilter(mContext);
        return true;
    }

    /**
     * Same as filterInit, but CoreFilter receives a null context instead of the current one.
     */
    @Override
    public boolean filterInitWithoutGLContext(Context context)
    {
        mContext = context;
        mFilter = new CoreFilter((EGLContext) null);
        mBeautyFilter = new BeautyFilter(mContext);
        return true;
    }

    /**
     * mCurrentType and the stored levels are kept; a pending re-apply thread checks mFilter for
     * null under the same lock, so it does nothing once this has run.
     */
    @Override
    public synchronized void filterUnInit() {
        mContext = null;
        mImageAdjustFilter = null;
        if (mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }
    }

    @Override
    public synchronized void setFilterType(FilterType type) {
        if (mFilter == null) {
            return;
        }
        // List order is draw order: whiten or the color filter first, then the beauty filter.
        LinkedList<BaseFilter> filters = new LinkedList<BaseFilter>();
        switch (type) {
            case healthy:
                mCurrentFilter = new HealthyFilter(mContext);
                break;
            case nature:
                mCurrentFilter = new NatureFilter(mContext);
                break;
            case brooklyn:
                mCurrentFilter = new BrooklynFilter(mContext);
                break;
            case calm:
                mCurrentFilter = new CalmFilter(mContext);
                break;
            case clean:
                mCurrentFilter = new CleanFilter(mContext);
                break;
            case fairytale:
                mCurrentFilter = new FairytaleFilter(mContext);
                break;
            case pixar:
                mCurrentFilter = new PixarFilter(mContext);
                break;
            case tender:
                mCurrentFilter = new TenderFilter(mContext);
                break;
            case whiten:
                // Clearing mCurrentFilter stops setFilterLevel from reaching the previous color
                // filter while whiten is active.
                mCurrentFilter = null;
                filters.add(new WhitenFilter());
                break;
            case none:
                break;
        }

        // none clears mCurrentType, so the delayed re-apply in filterBufferToRGBA does not bring
        // back a filter the user dropped.
        if (type == FilterType.none) {
            mFilter.setVideoFilter(null);
            mCurrentType = null;
            return;
        }

        // Each new filter starts at the stored level and is wrapped as a BaseFilter so it fits the
        // group list.
        if (mCurrentFilter != null) {
            mCurrentFilter.setFilterLevel(mFilterLevel);
            filters.add(new GPUImageCompatibleFilter(mCurrentFilter));
        }

        if (mBeautyFilter != null) {
            mBeautyFilter.setBeautyLevel(mBeautifyLevel);
            filters.add(new GPUImageCompatibleFilter(mBeautyFilter));
        }

        // Replaces any chain, including the one installed by the image-adjust setters.
        GroupFilter group = new GroupFilter(filters);
        mFilter.setVideoFilter(group);
        mCurrentType = type;
    }

    /**
     * Does not update mCurrentType, so if a type was set, a later frame-size change rebuilds that
     * type's chain over this filter.
     */
    public void setFilter(BaseFilter filter) {
        mFilter.setVideoFilter(filter);
    }

    @Override
    public void setFilterLevel(float level) {
        // Stored even when no color filter exists, so the next setFilterType applies it.
        mFilterLevel = level;
        if (mCurrentFilter != null) {
            mCurrentFilter.setFilterLevel(mFilterLevel);
        }
    }

    @Override
    public void setBeautyLevel(int level) {
        mBeautifyLevel = level;
        if (mBeautyFilter != null) {
            mBeautyFilter.setBeautyLevel(mBeautifyLevel);
        }
    }

    @Override
    public void setBrightness(float brightness) {
        // Each image-adjust setter first makes sure the ImageAdjustFilter exists and is installed,
        // then forwards its value.
        getImageAdjustFilter();
        mImageAdjustFilter.setBrightness(brightness);
    }

    @Override
    public void setContrast(float contrast) {
        getImageAdjustFilter();
        mImageAdjustFilter.setContrast(contrast);
    }

    @Override
    public void setSaturation(float saturation) {
        getImageAdjustFilter();
        mImageAdjustFilter.setSaturation(saturation);
    }

    @Override
    public void setHue(float hue) {
        getImageAdjustFilter();
        mImageAdjustFilter.setHue(hue);
    }

    @Override
    public void setSharpen(float sharpen) {
        getImageAdjustFilter();
        mImageAdjustFilter.setSharpness(sharpen);
    }

    /**
     * Installs the adjust filter only when it is first created; later calls leave any chain set
     * since then in place.
     */
    private synchronized void getImageAdjustFilter() {
        if (mImageAdjustFilter == null) {
            mImageAdjustFilter = new ImageAdjustFilter(mContext);
            mFilter.setVideoFilter(mImageAdjustFilter.getFilter());
        }
    }

    @Override
    public synchronized byte[] filterBufferToRGBA(DataFormat format, byte[] buf, int width, int height) {
        if (mCurrentWidth != width || mCurrentHeight != height) {
            mCurrentWidth = width;
            mCurrentHeight = height;
            // Only an active type or adjust filter needs the drop and re-apply; with neither, only
            // the new size is recorded.
            if (mCurrentType != null || mImageAdjustFilter != null) {
                // Frame size changed: drop the filter now and re-apply it shortly after
                if (mFilter != null) {
                    mFilter.setVideoFilter(null);
                }
                // The re-apply runs after about 150 ms under the same lock, and frames in the
                // meantime pass through with no video filter. For example, switching from 640x480
                // to 1280x720 with calm set gives unfiltered frames for roughly 150 ms, then
                // setFilterType(calm) rebuilds the group with new filter instances.
                new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(150);
                        synchronized (VCloudVideoEffect.this) {
                            if (mFilter == null) {
                                return;
                            }
                            // A type chain takes priority over the adjust filter when both were
                            // set.
                            if (mCurrentType != null) {
                                setFilterType(mCurrentType);
                            } else if (mImageAdjustFilter != null) {
                                mFilter.setVideoFilter(mImageAdjustFilter.getFilter());
                            }
                        }
                    }
                } .start();
            }
        }

        // Checked after the size bookkeeping, so the size is still recorded when uninitialized.
        if (mFilter == null) {
            return null;
        }

        return mFilter.filter(format, buf, width, height);
    }

    @Override
    public byte[] filterTextureToRGBA(int textureId, int width, int height) {
        if (mFilter == null) {
            return null;
        }

        return mFilter.filter(textureId, width, height);
    }

    @Override
    public void cameraSwitchDown() {
        if (mFilter != null) {
            mFilter.cameraSwitchDown();
        }
    }

    @Override
    public int filterTexture(int textureId, int width, int height) {
        // Returns 0 instead of a texture id when not initialized.
        if (mFilter == null) {
            return 0;
        }

        return mFilter.filterTexture(textureId, width, height);
    }

	@Override
	public int filterBitmapToTexture(Bitmap bitmap, int width, int height) {
        if (mFilter == null) {
            return 0;
        }

		return mFilter.filterBitmapToTexture(bitmap, width, height);
	}

	@Override
	public byte[] filterBitmapToRGBA(Bitmap bitmap, int width, int height) {
        if (mFilter == null) {
            return null;
        }

		return mFilter.filterBitmapToRGBA(bitmap, width, height);
	}
}
