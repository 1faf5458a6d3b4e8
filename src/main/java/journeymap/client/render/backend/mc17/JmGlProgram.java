/*
 * Compiles a vertex and a fragment shader read from the mod's resources, links them into a GL
 * program and remembers the program's Sampler0 uniform location. load runs compile twice and then
 * links. On any read, compile or link failure it throws IllegalStateException with the GL info
 * log, so a caller gets either a linked program or an exception. bind makes the program current
 * and points Sampler0 at texture unit 0; unbind returns to program 0. Every call here issues GL
 * commands and needs a current GL context.
 */
package journeymap.client.render.backend.mc17;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IResource;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

final class JmGlProgram {
    private final int programId;
    /**
     * Looked up once at construction; GL returns -1 when the linked program has no active uniform
     * of that name, and GL ignores uniform updates to location -1.
     */
    private final int uSampler0;

    private JmGlProgram(int programId) {
        this.programId = programId;
        this.uSampler0 = GL20.glGetUniformLocation(programId, "Sampler0");
    }

    static JmGlProgram load(String vshName, String fshName) {
        // Both names resolve under shaders/core/ in the journeymap domain; for example,
        // load("jm_position_tex_color", "x") reads shaders/core/jm_position_tex_color.vsh and
        // shaders/core/x.fsh.
        int vs = compile(GL20.GL_VERTEX_SHADER, "shaders/core/" + vshName + ".vsh");
        int fs = compile(GL20.GL_FRAGMENT_SHADER, "shaders/core/" + fshName + ".fsh");

        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            // The log length is queried first so the whole link log is read into the message.
            throw new IllegalStateException("JmGlProgram link failed: "
                    + GL20.glGetProgramInfoLog(program, GL20.glGetProgrami(program, GL20.GL_INFO_LOG_LENGTH)));
        }

        // The shader objects are no longer needed once linked into the program.
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);

        return new JmGlProgram(program);
    }

    private static int compile(int type, String relative) {
        Minecraft mc = Minecraft.func_71410_x();
        ResourceLocation location = new ResourceLocation("journeymap", relative);
        IResource resource;
        try {
            resource = mc.func_110442_L().func_110536_a(location);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("JmGlProgram could not read " + relative, e);
        }
        // try-with-resources closes the stream on every path, including when the compile check
        // below throws.
        try (InputStream stream = resource.func_110527_b()) {
            String source = readToString(stream);
            int shader = GL20.glCreateShader(type);
            GL20.glShaderSource(shader, source);
            GL20.glCompileShader(shader);
            if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
                throw new IllegalStateException("JmGlProgram compile failed ("
                        + relative + "): " + GL20.glGetShaderInfoLog(shader, GL20.glGetShaderi(shader, GL20.GL_INFO_LOG_LENGTH)));
            }
            return shader;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("JmGlProgram could not read " + relative, e);
        }
    }

    /**
     * Reads the stream to its end in 8192-byte chunks and decodes the bytes as UTF-8; an empty
     * resource yields an empty source string.
     */
    private static String readToString(InputStream stream) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        while ((read = stream.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    void bind() {
        GL20.glUseProgram(programId);
        // Unit 0 matches the draw layers, which bind the tile texture with setShaderTexture(0,
        // ...) before they bind a filter.
        GL20.glUniform1i(uSampler0, 0);
    }

    void unbind() {
        // Program 0 returns GL to fixed-function rendering; Mc17GlState.unbindMapFilter issues the
        // same call directly.
        GL20.glUseProgram(0);
    }
}
