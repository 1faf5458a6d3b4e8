// Stand-in for LWJGL 2: OpenGL 1.1. No GL context here: every call does nothing.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GL11 {
    public static final int GL_FALSE = 0;
    public static final int GL_LINES = 1;
    public static final int GL_TRIANGLES = 4;
    public static final int GL_TRIANGLE_STRIP = 5;
    public static final int GL_QUADS = 7;
    public static final int GL_LEQUAL = 0x203;
    public static final int GL_CULL_FACE = 0xb44;
    public static final int GL_LIGHTING = 0xb50;
    public static final int GL_FOG = 0xb60;
    public static final int GL_DEPTH_TEST = 0xb71;
    public static final int GL_ALPHA_TEST = 0xbc0;
    public static final int GL_BLEND = 0xbe2;
    public static final int GL_VIEWPORT = 0xba2;
    public static final int GL_MODELVIEW_MATRIX = 0xba6;
    public static final int GL_PROJECTION_MATRIX = 0xba7;
    public static final int GL_TEXTURE_2D = 0xde1;
    public static final int GL_MODELVIEW = 0x1700;
    public static final int GL_PROJECTION = 0x1701;
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glBindTexture(int target, int texture) {
    }

    public static void glClear(int mask) {
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
    }

    public static void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void glDepthFunc(int func) {
    }

    public static void glDepthMask(boolean flag) {
    }

    public static void glAlphaFunc(int func, float ref) {
    }

    /** Reads nothing: the buffer is left as it is. */
    public static void glGetFloat(int pname, FloatBuffer params) {
    }

    /** Reads nothing: the buffer is left as it is. */
    public static void glGetInteger(int pname, IntBuffer params) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glLoadIdentity() {
    }

    public static void glMatrixMode(int mode) {
    }

    public static void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {
    }

    public static void glPushMatrix() {
    }

    public static void glPopMatrix() {
    }

    public static void glRotatef(float angle, float x, float y, float z) {
    }

    public static void glScalef(float x, float y, float z) {
    }

    public static void glTranslatef(float x, float y, float z) {
    }

    public static void glTranslated(double x, double y, double z) {
    }

    public static void glTexParameteri(int target, int pname, int param) {
    }
}
