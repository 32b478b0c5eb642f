/*
 * Stand-in for the renderer (LWJGL 2): no GL context here. glGetString answers what the start was
 * given in the system properties gl.renderer and gl.version, or null without them.
 */
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_RENDERER = 0x1F01;
    public static final int GL_VERSION = 0x1F02;

    public static String glGetString(int name) {
        return System.getProperty(name == GL_RENDERER ? "gl.renderer" : "gl.version");
    }

    public static void glPushMatrix() {
    }

    public static void glPopMatrix() {
    }
}
