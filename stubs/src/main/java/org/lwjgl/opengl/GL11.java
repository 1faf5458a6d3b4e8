// Stand-in for LWJGL 2: OpenGL 1.1. No GL context here: nothing is drawn, but the device keeps what a draw reads (the
// texture bound, whether texturing is on, and the modelview's translation and scale; rotations are not kept).
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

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

    private static boolean texture2D = true;
    private static int boundTexture;
    private static int matrixMode = GL_MODELVIEW;
    /** The modelview as translation x, y and scale x, y. */
    private static double[] modelview = {0, 0, 1, 1};
    private static final Deque<double[]> modelviewStack = new ArrayDeque<>();

    /** The texture a draw now samples: the bound one while texturing is on, else 0 (none). */
    public static int drawTexture() {
        return texture2D ? boundTexture : 0;
    }

    /** A vertex's x and y in screen units, through the modelview's translation and scale. */
    public static double[] toScreen(double x, double y) {
        return new double[]{modelview[0] + x * modelview[2], modelview[1] + y * modelview[3]};
    }

    public static void glEnable(int cap) {
        if (cap == GL_TEXTURE_2D) {
            texture2D = true;
        }
    }

    public static void glDisable(int cap) {
        if (cap == GL_TEXTURE_2D) {
            texture2D = false;
        }
    }

    public static void glBindTexture(int target, int texture) {
        boundTexture = texture;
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
        if (matrixMode == GL_MODELVIEW) {
            modelview = new double[]{0, 0, 1, 1};
        }
    }

    public static void glMatrixMode(int mode) {
        matrixMode = mode;
    }

    public static void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {
    }

    public static void glPushMatrix() {
        if (matrixMode == GL_MODELVIEW) {
            modelviewStack.push(modelview.clone());
        }
    }

    public static void glPopMatrix() {
        if (matrixMode == GL_MODELVIEW && !modelviewStack.isEmpty()) {
            modelview = modelviewStack.pop();
        }
    }

    public static void glRotatef(float angle, float x, float y, float z) {
    }

    public static void glScalef(float x, float y, float z) {
        if (matrixMode == GL_MODELVIEW) {
            modelview[2] *= x;
            modelview[3] *= y;
        }
    }

    public static void glTranslatef(float x, float y, float z) {
        glTranslated(x, y, z);
    }

    public static void glTranslated(double x, double y, double z) {
        if (matrixMode == GL_MODELVIEW) {
            modelview[0] += x * modelview[2];
            modelview[1] += y * modelview[3];
        }
    }

    public static void glTexParameteri(int target, int pname, int param) {
    }
}
