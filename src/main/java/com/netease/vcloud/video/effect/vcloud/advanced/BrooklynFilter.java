/*
 * Applies a fixed color grade as a fragment shader and blends the result with the original pixel
 * by a strength uniform. The shader maps each channel through a curve texture and adjusts
 * saturation, contrast, brightness and hue. It then multiply-blends a constant tint and a
 * full-frame overlay texture, and maps the result through a second curve texture. The three
 * textures are loaded on the draw thread after initialization, bound to texture units 3 to 5
 * around each draw, and deleted in onDestroy.
 */
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;
import android.opengl.GLES20;

import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.GPUImageFilter;
import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.OpenGlUtils;

public class BrooklynFilter extends GPUImageFilter {
    /**
     * Tone mapping samples row 0 of a curve texture, using the channel value as x, so each channel
     * is remapped on its own. NCColorControl takes saturation, brightness and contrast in that
     * order, so main applies saturation 0.88, brightness 0.03 and contrast 0.85, clamping after
     * each step. Hue is rotated in YIQ space by subtracting the adjustment from the I/Q angle. The
     * final mix uses strength: 0 yields the input pixel and 1 the full grade.
     */
    private static String FRAGMENTSHADER = " precision mediump float;\n varying mediump vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform sampler2D inputImageTexture3;\n uniform sampler2D inputImageTexture4;\n \n uniform float strength;\n\n // gray\n float NCGray(vec4 color)\n{\n    float gray = 0.2125 * color.r + 0.7154 * color.g + 0.0721 * color.b;\n    \n    return gray;\n}\n \n // tone mapping\n vec4 NCTonemapping(vec4 color)\n{\n    \n    vec4 mapped;\n    mapped.r = texture2D(inputImageTexture2, vec2(color.r, 0.0)).r;\n    mapped.g = texture2D(inputImageTexture2, vec2(color.g, 0.0)).g;\n    mapped.b = texture2D(inputImageTexture2, vec2(color.b, 0.0)).b;\n    mapped.a = color.a;\n    \n    return mapped;\n}\n \n // color control\n vec4 NCColorControl(vec4 color, float saturation, float brightness, float contrast)\n{\n    float gray = NCGray(color);\n    \n    color.rgb = vec3(saturation) * color.rgb + vec3(1.0-saturation) * vec3(gray);\n    color.r = clamp(color.r, 0.0, 1.0);\n    color.g = clamp(color.g, 0.0, 1.0);\n    color.b = clamp(color.b, 0.0, 1.0);\n    \n    color.rgb = vec3(contrast) * (color.rgb - vec3(0.5)) + vec3(0.5);\n    color.r = clamp(color.r, 0.0, 1.0);\n    color.g = clamp(color.g, 0.0, 1.0);\n    color.b = clamp(color.b, 0.0, 1.0);\n    \n    color.rgb = color.rgb + vec3(brightness);\n    color.r = clamp(color.r, 0.0, 1.0);\n    color.g = clamp(color.g, 0.0, 1.0);\n    color.b = clamp(color.b, 0.0, 1.0);\n    \n    return color;\n}\n \n // hue adjust\n vec4 NCHueAdjust(vec4 color, float hueAdjust)\n{\n    vec3 kRGBToYPrime = vec3(0.299, 0.587, 0.114);\n    vec3 kRGBToI = vec3(0.595716, -0.274453, -0.321263);\n    vec3 kRGBToQ = vec3(0.211456, -0.522591, 0.31135);\n    \n    vec3 kYIQToR   = vec3(1.0, 0.9563, 0.6210);\n    vec3 kYIQToG   = vec3(1.0, -0.2721, -0.6474);\n    vec3 kYIQToB   = vec3(1.0, -1.1070, 1.7046);\n    \n    float yPrime = dot(color.rgb, kRGBToYPrime);\n    float I = dot(color.rgb, kRGBToI);\n    float Q = dot(color.rgb, kRGBToQ);\n    \n    float hue = atan(Q, I);\n    float chroma  = sqrt (I * I + Q * Q);\n    \n    hue -= hueAdjust;\n    \n    Q = chroma * sin (hue);\n    I = chroma * cos (hue);\n    \n    color.r = dot(vec3(yPrime, I, Q), kYIQToR);\n    color.g = dot(vec3(yPrime, I, Q), kYIQToG);\n    color.b = dot(vec3(yPrime, I, Q), kYIQToB);\n    \n    return color;\n}\n \n // colorMatrix\n vec4 NCColorMatrix(vec4 color, float red, float green, float blue, float alpha, vec4 bias)\n{\n    color = color * vec4(red, green, blue, alpha) + bias;\n    \n    return color;\n}\n \n // multiply blend\n vec4 NCMultiplyBlend(vec4 overlay, vec4 base)\n{\n    vec4 outputColor;\n    \n    float a = overlay.a + base.a * (1.0 - overlay.a);\n    \n    //    // normal blend\n    //    outputColor.r = (base.r * base.a + overlay.r * overlay.a * (1.0 - base.a))/a;\n    //    outputColor.g = (base.g * base.a + overlay.g * overlay.a * (1.0 - base.a))/a;\n    //    outputColor.b = (base.b * base.a + overlay.b * overlay.a * (1.0 - base.a))/a;\n    \n    \n    // multiply blend\n    outputColor.rgb = ((1.0-base.a) * overlay.rgb * overlay.a + (1.0-overlay.a) * base.rgb * base.a + overlay.a * base.a * overlay.rgb * base.rgb) / a;\n    \n    \n    outputColor.a = a;\n    \n    return outputColor;\n}\n \n void main()\n{\n    vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    \n    color.a = 1.0;\n    \n    // tone mapping\n    color.r = texture2D(inputImageTexture2, vec2(color.r, 0.0)).r;\n    color.g = texture2D(inputImageTexture2, vec2(color.g, 0.0)).g;\n    color.b = texture2D(inputImageTexture2, vec2(color.b, 0.0)).b;\n    \n    // color control\n    color = NCColorControl(color, 0.88, 0.03, 0.85);\n    \n    // hue adjust\n    color = NCHueAdjust(color, -0.0444);\n    \n    // normal blend\n    vec4 bg = vec4(0.5647, 0.1961, 0.0157, 0.14);\n    color = NCMultiplyBlend(bg, color);\n    \n    // normal blend\n    vec4 bg2 = texture2D(inputImageTexture3, textureCoordinate);\n    bg2.a *= 0.9;\n    color = NCMultiplyBlend(bg2, color);\n    \n    // tone mapping\n    color.r = texture2D(inputImageTexture4, vec2(color.r, 0.0)).r;\n    color.g = texture2D(inputImageTexture4, vec2(color.g, 0.0)).g;\n    color.b = texture2D(inputImageTexture4, vec2(color.b, 0.0)).b;\n    \n    color.rgb = mix(originColor.rgb, color.rgb, strength);\n    gl_FragColor = color;\n}";

    /**
     * Entries for inputImageTexture2, 3 and 4 in that order; each stays NO_TEXTURE until the
     * queued load runs.
     */
    private int[] inputTextureHandles = {OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE};
    /**
     * Filled in onInit: index i holds the location of the sampler named inputImageTexture plus (2
     * + i).
     */
    private int[] inputTextureUniformLocations = {-1, -1, -1};

    public BrooklynFilter(Context context) {
        // The vertex shader passes positions and texture coordinates through unchanged.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", FRAGMENTSHADER, context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three handles are deleted and then reset, so bindInputTextures skips them after
        // destruction.
        GLES20.glDeleteTextures(inputTextureHandles.length, inputTextureHandles, 0);
        for (int i = 0; i < inputTextureHandles.length; i++) {
            inputTextureHandles[i] = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void unbindInputTextures() {
        // Stops at the first NO_TEXTURE entry, like the bind loop, so only units that were bound
        // are cleared; GL_TEXTURE0 is made active again afterwards.
        for (int i = 0; i < inputTextureHandles.length && inputTextureHandles[i]
                != OpenGlUtils.NO_TEXTURE; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    protected void bindInputTextures() {
        // Handle i goes to unit 3 + i and its sampler is pointed at that unit. For example, i = 1
        // binds the overlay to GL_TEXTURE4 and sets inputImageTexture3 to 4. Before loading, the
        // first entry is NO_TEXTURE, so nothing is bound.
        for (int i = 0; i < inputTextureHandles.length && inputTextureHandles[i]
                != OpenGlUtils.NO_TEXTURE; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureHandles[i]);
            GLES20.glUniform1i(inputTextureUniformLocations[i], 3 + i);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < inputTextureUniformLocations.length; i++) {
            inputTextureUniformLocations[i] = GLES20.glGetUniformLocation(getProgram(),
                    "inputImageTexture" + (2 + i));
        }
        // Stored in the inherited mStrengthLocation that setFilterLevel writes to.
        mStrengthLocation = GLES20.glGetUniformLocation(mProgramId, "strength");
    }

    @Override
    public void setFilterLevel(float level) {
        // The level goes straight to the strength uniform: 0 keeps the input and 1 gives the full
        // grade.
        setFloat(mStrengthLocation, level);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Default strength used until setFilterLevel supplies another value.
        setFloat(mStrengthLocation, 0.33f);
        // Loading is queued with runOnDraw, so the GL texture calls run on the drawing thread.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                inputTextureHandles[0] = OpenGlUtils.loadTexture(mContext, "filter/brooklynCurves1.png");
                inputTextureHandles[1] = OpenGlUtils.loadTexture(mContext, "filter/filter_map_first.png");
                inputTextureHandles[2] = OpenGlUtils.loadTexture(mContext, "filter/brooklynCurves2.png");
            }
        });
    }

}
