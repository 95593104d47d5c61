// Stand-in for Minecraft's resource identifier: a namespace and a path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * There is no check here; the game throws on invalid namespace or path characters.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
