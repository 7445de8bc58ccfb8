// Stand-in for Fabric Loader's mixin bootstrap: a Java agent that weaves the mixins named by fabric.mod.json.
package standin.agent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final String[] SKIP = {"org/spongepowered/", "org/objectweb/", "com/google/", "java/", "jdk/", "sun/", "standin/agent/"};

    private MixinAgent() {}

    /** True when the host was started with its dedicated-server option. */
    public static boolean dedicated() {
        // The side comes from the launch command text, whereas Fabric Loader knows it from the
        // entry point it was started through.
        return System.getProperty("sun.java.command", "").contains(" --dedicated");
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        String side = dedicated() ? "server" : "client";
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = JsonParser.parseReader(in).getAsJsonObject().get("mixins");
                if (mixins == null) continue;
                for (JsonElement e : mixins.getAsJsonArray()) {
                    if (e.isJsonPrimitive()) configs.add(e.getAsString());
                    else {
                        JsonObject o = e.getAsJsonObject();
                        String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                        if (env.equals("*") || env.equals(side)) configs.add(o.get("config").getAsString());
                    }
                }
            }
        }
        // names our service directly, whatever the class path order (the LaunchWrapper one would fail first)
        if (System.getProperty("mixin.service") == null) System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.transformer();
        ClassLoader app = ClassLoader.getSystemClassLoader();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                // Only first loads through the system class loader are woven, and redefinitions
                // pass through unwoven; Fabric Loader instead weaves inside its own Knot class
                // loader.
                if (loader != app || name == null || redefined != null) return null;
                for (String p : SKIP) if (name.startsWith(p)) return null;
                try {
                    String binary = name.replace('/', '.'); // Mixin keys its targets by binary name
                    byte[] out = transformer.transformClassBytes(binary, binary, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // the JVM would swallow this and load the class unwoven
                    System.err.println("Mixin weaving failed for " + name);
                    t.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
