/*
 * Builds six 128x128 textures of random grey noise in prepare, hands one out at random through
 * pickTexture, and deletes them in release; noiseSource is a fragment shader drawing time-varying
 * noise.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class NoiseShader extends ShaderSource {

    /**
     * The sine-and-fract hash gives a pseudo-random value in [0,1) per coordinate, u_Time moves it
     * over time, and the 0.15 scale keeps the grey below 0.15.
     */
    protected final String noiseSource =
            "precision mediump float;" +
                    "varying vec2 v_TexCoordinate;" +
                    "uniform float u_Alpha; " +
                    "uniform float u_Time; " +
                    "void main() {" +
                    "float noise = 0.15 * fract(sin(dot(v_TexCoordinate.xy + vec2(u_Time, u_Time)," +
                    "vec2(12.9898,78.233))) * 43758.5453);" +
                    "float x = dot(v_TexCoordinate.xy + vec2(u_Time, u_Time),vec2(12.9898,78.233)); \n" +
                    "gl_FragColor = vec4(noise, noise, noise, 1.0); \n" +
                    "} \n";

    public Texture[] textures;

    public NoiseShader() {
        textures = new Texture[6];
    }

    private void fillNoise(Bitmap bitmap, int width, int height) {
        for(int y=0;y<height;y++) {
            for(int x=0;x<width;x++) {
                // Each pixel is an opaque grey with equal RGB channels; gray 128 packs to
                // 0xFF808080.
                int gray = (int) Math.round(255 * Math.random());
                bitmap.setPixel(x, y,  (0xff<<24) | (gray << 16) | (gray << 8) | gray);
            }
        }
    }

    public Texture pickTexture() {
        // With six slots, floor of 6 times a value in [0,1) gives 0 to 5 with equal odds.
        int index = (int) Math.floor(textures.length * Math.random());
        // Math.random stays below 1, so the index stays below textures.length; the check below
        // never changes it.
        if (index>=textures.length) index = textures.length-1;
        return textures[index];
    }

    @Override
    public void prepare() {
        //noise textures pack
        int TEX_W = 128;
        int TEX_H = 128;
        for (int i=0; i<textures.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(TEX_W, TEX_H, Bitmap.Config.ARGB_8888);
            bitmap.setHasAlpha(false);
            final Texture tex = new Texture(false,false);
            fillNoise(bitmap, TEX_W, TEX_H);
            tex.load(new BitmapTextureData(bitmap));
            // Repeat wrapping lets coordinates beyond 0..1 tile the noise.
            tex.setWrap(GLES20.GL_REPEAT, GLES20.GL_REPEAT);
            textures[i] = tex;
            // The bitmap is recycled once the texture has loaded from it, freeing its pixel
            // memory.
            bitmap.recycle();
        }
    }

    @Override
    public void release() {
        for (int i=0; i<textures.length; i++) {
            // After release every slot is null, so pickTexture returns null until prepare runs
            // again.
            textures[i].delete();
            textures[i] = null;
        }
    }

}
