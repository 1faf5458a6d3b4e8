// Stand-in for LWJGL 2: OpenGL 1.1. No GL context here: nothing is drawn, but the device keeps what a draw reads (the
// texture bound, whether texturing is on, the modelview's translation and scale for GUI draws; the full modelview and
// projection matrices and the viewport, read back by glGet and used for draws under a perspective projection).
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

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
    /** The full matrices, column-major as glGet reads them back: [0] the modelview, [1] the projection. */
    private static final float[][] matrices = {identity(), identity()};
    private static final List<Deque<float[]>> matrixStacks = List.of(new ArrayDeque<>(), new ArrayDeque<>());
    private static final int[] viewport = new int[4];

    /** The texture a draw now samples: the bound one while texturing is on, else 0 (none). */
    public static int drawTexture() {
        return texture2D ? boundTexture : 0;
    }

    /**
     * A vertex's x and y in screen units: under a perspective projection (the world pass) through
     * the full matrices to window pixels, y down (null behind the camera); else through the
     * modelview's translation and scale.
     */
    public static double[] toScreen(double x, double y, double z) {
        if (matrices[1][11] == 0) {
            return new double[]{modelview[0] + x * modelview[2], modelview[1] + y * modelview[3]};
        }
        float[] eye = transform(matrices[0], (float) x, (float) y, (float) z, 1);
        float[] clip = transform(matrices[1], eye[0], eye[1], eye[2], eye[3]);
        if (clip[3] <= 0) {
            return null;
        }
        return new double[]{viewport[0] + viewport[2] * (clip[0] / clip[3] + 1) / 2,
                viewport[3] - (viewport[1] + viewport[3] * (clip[1] / clip[3] + 1) / 2)};
    }

    private static float[] transform(float[] m, float x, float y, float z, float w) {
        float[] out = new float[4];
        for (int row = 0; row < 4; row++) {
            out[row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row] * w;
        }
        return out;
    }

    private static float[] identity() {
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    private static int current() {
        // Every mode but GL_PROJECTION works on the modelview here; GL keeps a separate texture
        // matrix.
        return matrixMode == GL_PROJECTION ? 1 : 0;
    }

    /** Multiplies the current matrix by m (column-major) on the right, as glMultMatrix does. */
    private static void multiply(float... m) {
        float[] c = matrices[current()];
        float[] out = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    out[col * 4 + row] += c[k * 4 + row] * m[col * 4 + k];
                }
            }
        }
        matrices[current()] = out;
    }

    public static void glEnable(int cap) {
        // Only GL_TEXTURE_2D is tracked; GL switches every capability.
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

    /** Reads back the modelview or projection matrix. */
    public static void glGetFloat(int pname, FloatBuffer params) {
        // Any name but GL_PROJECTION_MATRIX reads the modelview here; GL returns the state asked
        // for.
        params.put(matrices[pname == GL_PROJECTION_MATRIX ? 1 : 0]).flip();
    }

    /** Reads back the viewport (x, y, width, height). */
    public static void glGetInteger(int pname, IntBuffer params) {
        // The name is ignored, so this always gives the viewport.
        params.put(viewport).flip();
    }

    public static void glViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    public static void glFrustum(double left, double right, double bottom, double top, double zNear, double zFar) {
        multiply((float) (2 * zNear / (right - left)), 0, 0, 0, 0, (float) (2 * zNear / (top - bottom)), 0, 0,
                (float) ((right + left) / (right - left)), (float) ((top + bottom) / (top - bottom)), (float) (-(zFar + zNear) / (zFar - zNear)), -1,
                0, 0, (float) (-2 * zFar * zNear / (zFar - zNear)), 0);
    }

    public static void glLineWidth(float width) {
    }

    public static void glLoadIdentity() {
        matrices[current()] = identity();
        if (matrixMode == GL_MODELVIEW) {
            modelview = new double[]{0, 0, 1, 1};
        }
    }

    public static void glMatrixMode(int mode) {
        matrixMode = mode;
    }

    public static void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {
        multiply((float) (2 / (right - left)), 0, 0, 0, 0, (float) (2 / (top - bottom)), 0, 0, 0, 0, (float) (-2 / (zFar - zNear)), 0,
                (float) (-(right + left) / (right - left)), (float) (-(top + bottom) / (top - bottom)), (float) (-(zFar + zNear) / (zFar - zNear)), 1);
    }

    public static void glPushMatrix() {
        matrixStacks.get(current()).push(matrices[current()]);
        if (matrixMode == GL_MODELVIEW) {
            modelviewStack.push(modelview.clone());
        }
    }

    public static void glPopMatrix() {
        // An empty stack leaves the matrix as it is; GL also records a stack underflow error.
        if (!matrixStacks.get(current()).isEmpty()) {
            matrices[current()] = matrixStacks.get(current()).pop();
        }
        if (matrixMode == GL_MODELVIEW && !modelviewStack.isEmpty()) {
            modelview = modelviewStack.pop();
        }
    }

    /** Turns about the axis (x, y, z), a unit vector, by the angle in degrees. */
    public static void glRotatef(float angle, float x, float y, float z) {
        // The axis is used as given; GL normalizes it first.
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1 - c;
        multiply(t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0, t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
                t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0, 0, 0, 0, 1);
    }

    public static void glScalef(float x, float y, float z) {
        multiply(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1);
        if (matrixMode == GL_MODELVIEW) {
            modelview[2] *= x;
            modelview[3] *= y;
        }
    }

    public static void glTranslatef(float x, float y, float z) {
        glTranslated(x, y, z);
    }

    public static void glTranslated(double x, double y, double z) {
        multiply(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, (float) x, (float) y, (float) z, 1);
        if (matrixMode == GL_MODELVIEW) {
            modelview[0] += x * modelview[2];
            modelview[1] += y * modelview[3];
        }
    }

    public static void glTexParameteri(int target, int pname, int param) {
    }
}
