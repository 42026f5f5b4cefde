package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the server through FoundationFramework.main with the given properties, feeds it the
 * admin commands as standard input and returns what it printed. Each run is a new process to
 * the homes, so the package-private start-order flags are cleared first.
 */
public final class ServerRun
{
    /**
     * The DIFConfigHome entries that every DIFHomeBase home needs before it.
     */
    public static final String CONFIG_HOME = """
        DIFConfigHome.class=com.norrerex.server.dependencyFramework.DIFConfigHomeImpl
        DIFConfigHome.loggerImpl=com.norrerex.server.logger.LoggerFactoryImpl
        DIFConfigHome.sessionNames=S1, S2
        DIFConfigHome.routeNames=R1,R2
        DIFConfigHome.serverInstanceNumber=3
        DIFConfigHome.doNothingDones=true
        DIFLastHome.class=com.norrerex.server.dependencyFramework.DIFLastHome
        """;

    private ServerRun()
    {
    }

    public static String run(String p_config, String... p_commands) throws Exception
    {
        // The start-order flags are static. Without this reset the second run in a JVM would fail
        // the first-home and last-home checks.
        DIFConfigHome.firstHomeInitialized = false;
        DIFLastHome.lastHomeInitialized = false;
        Path config = Files.createTempFile("server", ".properties");
        Files.writeString(config, p_config);
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Commands are joined by newlines and become standard input. With no commands, the input
        // is empty.
        System.setIn(new ByteArrayInputStream(String.join("\n", p_commands).getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Runs the server against the temporary config file.
        try
        {
            FoundationFramework.main(new String[] { config.toString() });
        }
        finally
        {
            // Standard input, standard output and the temporary file are restored or removed even
            // when start-up throws, which startFails relies on.
            System.setIn(oldIn);
            System.setOut(oldOut);
            Files.delete(config);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // Echoes the captured output to the real standard output so it still appears in the test
        // log.
        oldOut.print(printed);
        return printed;
    }
}
