// Stand-in for the game's launcher and dedicated-server console: `[gameDir] [--dedicated]`, console lines from stdin.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {}

    /** Nothing ticks between lines; `stop` or the end of input stops the server. */
    public static void main(String[] args) throws IOException {
        boolean dedicated = false;
        String dir = "run";
        for (String a : args) {
            if (a.equals("--dedicated")) dedicated = true;
            else dir = a;
        }
        Host host = new Host(Path.of(dir), !dedicated);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.isStopped() && (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            host.run(line);
        }
        host.stop();
    }
}
