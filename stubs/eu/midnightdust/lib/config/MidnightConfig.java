// Stand-in for MidnightLib's MidnightConfig: the @Entry and @Comment annotations, and init, which
// reads config/<modid>.json under the working directory into the config class's @Entry fields, or
// writes that file from their current values when it is missing.
package eu.midnightdust.lib.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class MidnightConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Entry {
        String category() default "default";
        boolean isSlider() default false;
        boolean isColor() default false;
        double min() default Double.NEGATIVE_INFINITY;
        double max() default Double.POSITIVE_INFINITY;
        int precision() default 100;
        int width() default 400;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Comment {
        String category() default "default";
    }

    public static void init(String modid, Class<? extends MidnightConfig> config) {
        // The path is taken relative to the working directory, whereas MidnightLib resolves this
        // file inside the mod loader's config directory.
        Path file = Path.of("config", modid + ".json");
        List<Field> entries = Arrays.stream(config.getFields()).filter(f -> f.isAnnotationPresent(Entry.class)).toList();
        try {
            if (Files.exists(file)) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                for (Field field : entries) {
                    if (json.has(field.getName())) {
                        field.set(null, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                    }
                }
            } else {
                JsonObject json = new JsonObject();
                for (Field field : entries) {
                    json.add(field.getName(), GSON.toJsonTree(field.get(null)));
                }
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(json));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
