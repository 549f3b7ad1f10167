/*
 * Generates GLSL source that shades a mesh with a specular highlight plus an environment lookup
 * from u_Texture. The vertex shader passes on the clip-space position after perspective division,
 * along with a negated normal transformed by the same MVP matrix. The fragment shader computes
 * Blinn-Phong specular from fixed light and view positions. It then samples the environment
 * texture through a polar mapping of the reflected view direction.
 */
package unnamed;

public class LightingShader extends ShaderSource {
    @Override
    public String vertexShader() {
        // vertPos is the clip position divided by w. Normals use w = 0, so any translation in
        // u_MVPMatrix does not move them.
        String sourceFormat =
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "attribute vec3 a_Normal;\n" +
                "uniform mat4 u_MVPMatrix;" +
                "uniform mat4 u_STMatrix;" +
                "uniform mat4 projection, modelview, normalMat;\n" +
                "varying vec3 normalInterp;\n" +
                "varying vec3 vertPos;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "void main(){\n" +
                "    gl_Position = u_MVPMatrix * a_Position;\n" +
                "    v_TexCoordinate = a_TexCoordinate;\n" +
                "    vec4 vertPos4 = gl_Position;\n" +
                "    vertPos = vec3(vertPos4) / vertPos4.w;\n" +
                "    normalInterp = -vec3(u_MVPMatrix * vec4(a_Normal, 0.0));\n" +
                "}";
        return sourceFormat;
    }

    @Override
    public String fragmentShader() {
        // mode is the constant 1, so specular is the cosine of the half-vector angle raised to 64,
        // and it stays 0 when lambertian is 0. The lookup turns reflection angle theta into a
        // radius of 0.5 * theta / pi around (0.5, 0.5), with phi giving the direction; theta =
        // pi/2 with phi = 0 samples (0.5, 0.75). Surfaces facing away from the viewer get black
        // reflection. The written color is white specular plus the reflection color, with alpha 1.
        String sourceFormat =
                "precision mediump float;\n" +
                "varying vec3 normalInterp;\n" +
                "varying vec3 vertPos;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "uniform sampler2D u_Texture; \n" +
                "const int mode = 1;\n" +
                "const vec3 lightPos = vec3(-20.0,-200.0,-50.0);\n" +
                "const vec3 viewPos = vec3(0.0,0.0,200.0);\n" +
                "const vec3 ambientColor = vec3(0.1, 0.0, 0.0);\n" +
                "const vec3 diffuseColor = vec3(0.5, 0.0, 0.0);\n" +
                "const vec3 specColor = vec3(1.0, 1.0, 1.0);\n" +
                "const float shininess = 64.0;\n" +
                "const float screenGamma = 2.2;\n" +
                "#define M_PI 3.1415926535897932384626433832795\n" +
                "void main() {\n" +
                "   vec3 normal = normalize(normalInterp);\n" +
                "   vec3 lightDir = normalize(lightPos - vertPos);\n" +
                "   float lambertian = max(dot(lightDir,normal), 0.0);\n" +
                "   float specular = 0.0;\n" +
                "   vec3 reflectDir = vec3(0, 0, 0);\n" +
                "   vec3 viewDir = normalize(viewPos - vertPos);\n" +
                "   if(lambertian > 0.0) {\n" +
                "       vec3 halfDir = normalize(lightDir + viewDir);\n" +
                "       float specAngle = max(dot(halfDir, normal), 0.0);\n" +
                "       specular = pow(specAngle, shininess);\n" +
                "       if(mode == 2) {\n" +
                "           reflectDir = reflect(-lightDir, normal);\n" +
                "           specAngle = max(dot(reflectDir, viewDir), 0.0);\n" +
                "           specular = pow(specAngle, shininess/4.0);\n" +
                "       }\n" +
                "   }\n" +
                "   vec3 reflectColor;\n" +
                "   if (dot(viewDir, normal) >= 0.0){\n" +
                "       vec3 skyDir = -reflect(viewDir, normal);\n" +
                "       float cosTheta = dot(viewDir, skyDir);\n" +
                "       float phi = atan(skyDir.x, skyDir.y);\n" +
                "       float theta = acos(cosTheta);\n" +
                "       reflectColor = texture2D(u_Texture, vec2(0.5 - 0.5 * theta * sin(phi) / M_PI, 0.5 + 0.5 * theta * cos(phi) / M_PI)).xyz;\n" +
                "   } else {\n" +
                "       reflectColor = vec3(0.0, 0.0, 0.0);\n" +
                "   }\n" +
                "   vec3 colorLinear = ambientColor +\n" +
                "       lambertian * diffuseColor +\n" +
                "       specular * reflectColor;\n" +
                "   vec3 colorGammaCorrected = pow(colorLinear, vec3(1.0/screenGamma));\n" +
                "   //gl_FragColor = vec4(colorGammaCorrected, 1.0);\n" +
                "   gl_FragColor = vec4(specular * specColor + reflectColor, 1.0);\n" +
                "}";

        return sourceFormat;
    }

    /**
     * This shader has nothing to set up or free.
     */
    @Override
    public void prepare() {}

    @Override
    public void release() {}
}
