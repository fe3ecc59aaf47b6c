package me.garrenor.alloweditingplayerdata.compat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Starts the mod on the stand-in Fabric Loader in a JVM of its own, as README.md does, and answers what it printed. */
final class StandInLoader {
    /**
     * Resolved against the working directory, so the tests must run from the darkunbug folder.
     */
    static final Path STUB_MODS = Path.of("../stubs/mods");

    private StandInLoader() {}

    static String start(Path mods, String side, Class<?> main) throws IOException, InterruptedException {
        // The child JVM uses the same Java home and class path as the test JVM. fabric.side
        // selects client or server.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfabric.side=" + side, "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.Launcher", mods.toString()));
        if (main != null) {
            command.add(main.getName());
        }
        // stderr is merged into stdout, so assertions also see log lines and stack traces.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads until the child closes its output, before waitFor, so the child cannot block on a
        // full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    /** A mods folder with only the given mods ("id=version"), each as in stubs/mods but at that version. */
    static Path mods(String... versions) throws IOException {
        Path folder = Files.createTempDirectory("mods");
        for (String entry : versions) {
            // Each entry must be "id=version" with a non-empty version, or idVersion[1] throws.
            String[] idVersion = entry.split("=");
            String json = Files.readString(STUB_MODS.resolve(idVersion[0]).resolve("fabric.mod.json"))
                    .replaceFirst("\"version\": \"[^\"]*\"", "\"version\": \"" + idVersion[1] + "\"");
            Files.writeString(Files.createDirectories(folder.resolve(idVersion[0])).resolve("fabric.mod.json"), json);
        }
        return folder;
    }
}
