package net.irisshaders.iris.api.v0;

/** Test-only class in the place of Iris's API, so ShaderCompat finds a shader mod to ask. */
public final class IrisApi {
    /**
     * Tests set this to choose what ShaderCompat reads as the shader state.
     */
    public static boolean shaderPackInUse;

    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }
}
