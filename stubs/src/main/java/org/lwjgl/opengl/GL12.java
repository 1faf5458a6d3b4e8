// Stand-in for LWJGL 2: OpenGL 1.2 constants (no GL context here).
package org.lwjgl.opengl;

public class GL12 {
    public static final int GL_RESCALE_NORMAL = 0x803A;
}
