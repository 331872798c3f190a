/*
 * Recolors each pixel through a lookup-table texture and blends the result with the input by a
 * strength uniform. The table is loaded from lookupTexturePath on the draw thread after
 * initialization, bound to texture unit 3 around each draw, and deleted in onDestroy.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;
import android.opengl.GLES20;

import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.OpenGlUtils;

public class NatureFilter extends GPUImageFilter {
    /**
     * The table is read as a 4x4 grid of tiles, one for each blue level from 0 to 15. Red and
     * green pick the position inside a tile, and the two neighbouring blue tiles are mixed by the
     * fractional blue. For blue 0.5, blueColor is 7.5, so tile 7 sits at column 3, row 1, and tile
     * 8 at column 0, row 2, mixed half and half. The 0.5/64 offset and the 0.25 - 1/64 span keep
     * samples inside a tile. disableEffect 2 outputs black and 1 passes the input through.
     */
    private static final String LOOKUP_FRAGMENT_SHADER = "precision lowp float;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform int disableEffect;\n" +
            "uniform float strength;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\n" +
            "     if (disableEffect == 2) {\n" +
            "         gl_FragColor = vec4(0, 0, 0, 1.0);\n" +
            "         return;\n" +
            "     }\n" +
            "\n" +
            "     if (disableEffect == 1) {\n" +
            "         gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "         return;\n" +
            "     }\n" +
            "\n" +
            "highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\n" +
            "highp float blueColor = textureColor.b * 15.0;\n" +
            "\n" +
            "highp vec2 quad1;\n" +
            "quad1.y = floor(floor(blueColor) / 4.0);\n" +
            "quad1.x = floor(blueColor) - (quad1.y * 4.0);\n" +
            "\n" +
            "highp vec2 quad2;\n" +
            "quad2.y = floor(ceil(blueColor) / 4.0);\n" +
            "quad2.x = ceil(blueColor) - (quad2.y * 4.0);\n" +
            "\n" +
            "highp vec2 texPos1;\n" +
            "texPos1.x = (quad1.x * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.r);\n" +
            "texPos1.y = (quad1.y * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.g);\n" +
            "\n" +
            "highp vec2 texPos2;\n" +
            "texPos2.x = (quad2.x * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.r);\n" +
            "texPos2.y = (quad2.y * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.g);\n" +
            "\n" +
            "lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "\n" +
            "lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), strength);\n" +
            "\n" +
            "}";

    /**
     * Location of inputImageTexture2, which bindInputTextures points at unit 3.
     */
    private int mLookupTextureUniform;
    private int mLookupSourceTexture = OpenGlUtils.NO_TEXTURE;
    /**
     * Protected so a subclass can name another table; it is read when the queued load runs, not at
     * construction.
     */
    protected String lookupTexturePath = "filter/nature.png";

    public NatureFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", LOOKUP_FRAGMENT_SHADER, context);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mLookupTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        mStrengthLocation = GLES20.glGetUniformLocation(mProgramId, "strength");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Default strength used until setFilterLevel supplies another value.
        setFloat(mStrengthLocation, 0.5f);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs on the draw thread through runOnDraw, where the GL texture upload can
                // happen.
                mLookupSourceTexture = OpenGlUtils.loadTexture(mContext, lookupTexturePath);
            }
        });
    }

    @Override
    public void setFilterLevel(float level) {
        setFloat(mStrengthLocation, level);
    }

    @Override
    protected void onDestroy() {
        // mContext is cleared before the base cleanup; the lookup texture is then deleted and
        // reset so bindInputTextures skips it.
        mContext = null;
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mLookupSourceTexture}, 0);
        mLookupSourceTexture = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void unbindInputTextures() {
        // Mirrors the bind step: unit 3 is cleared only if a table was bound, then GL_TEXTURE0 is
        // made active again.
        if(mLookupSourceTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    protected void bindInputTextures() {
        // Binds only once the table has loaded; until then the sampler is left unset for this
        // draw.
        if(mLookupSourceTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLookupSourceTexture);
            GLES20.glUniform1i(mLookupTextureUniform, 3);
        }
    }
}
