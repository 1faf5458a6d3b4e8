// Stand-in for LWJGL 2: OpenGL 2.0 shader calls. No GL context here: calls do nothing, queries return 0 (or "").
package org.lwjgl.opengl;

public class GL20 {
    public static final int GL_FRAGMENT_SHADER = 0x8B30;
    public static final int GL_VERTEX_SHADER = 0x8B31;
    public static final int GL_COMPILE_STATUS = 0x8B81;
    public static final int GL_LINK_STATUS = 0x8B82;
    public static final int GL_INFO_LOG_LENGTH = 0x8B84;

    public static int glCreateShader(int type) {
        return 0;
    }

    public static void glShaderSource(int shader, CharSequence source) {
    }

    public static void glCompileShader(int shader) {
    }

    /**
     * Here GL_COMPILE_STATUS, like GL_LINK_STATUS from glGetProgrami, reads 0 (GL_FALSE), where a
     * real context reports GL_TRUE after a successful compile or link.
     */
    public static int glGetShaderi(int shader, int pname) {
        return 0;
    }

    public static String glGetShaderInfoLog(int shader, int maxLength) {
        return "";
    }

    public static void glDeleteShader(int shader) {
    }

    public static int glCreateProgram() {
        return 0;
    }

    public static void glAttachShader(int program, int shader) {
    }

    public static void glLinkProgram(int program) {
    }

    public static int glGetProgrami(int program, int pname) {
        return 0;
    }

    public static String glGetProgramInfoLog(int program, int maxLength) {
        return "";
    }

    public static void glUseProgram(int program) {
    }

    public static int glGetUniformLocation(int program, CharSequence name) {
        return 0;
    }

    public static void glUniform1i(int location, int value) {
    }
}
