// Stand-in for the host's foundation framework: the process that loads the homes. Its main
// reads a properties file (first argument, default config/server.properties), creates and
// registers the homes listed in "homes", runs initialize, start, goSlave and goMaster(false) on
// all of them, one phase after the other, then runs admin commands read from standard input,
// one a line, and shuts the homes down at end of input. Not the host's class; a small
// replacement so the project's homes can be started here. README.md describes the file format.
package com.norrerex.infrastructureServices.foundationFramework;

import com.norrerex.infrastructureServices.instrumentationService.InstrumentationService;
import com.norrerex.infrastructureServices.systemsManagementService.CommandCallbackService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class FoundationFramework
{
    private static final FoundationFramework instance = new FoundationFramework();

    private String name;
    private CommandCallbackService commandCallbackService = new CommandCallbackService();
    private final IdService idService = new IdService();
    private final InstrumentationService instrumentationService = new InstrumentationService();

    public static FoundationFramework getInstance()
    {
        return instance;
    }

    /**
     * The process name.
     */
    public String getName()
    {
        return name;
    }

    public IdService getIdService()
    {
        return idService;
    }

    public InstrumentationService getInstrumentationService()
    {
        return instrumentationService;
    }

    public Clock getTimeService()
    {
        return Clock.systemDefaultZone();
    }

    public CommandCallbackService getCommandCallbackService()
    {
        return commandCallbackService;
    }

    public static void main(String[] args) throws Exception
    {
        Properties config = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 0 ? args[0] : "config/server.properties")))
        {
            config.load(reader);
        }
        instance.name = config.getProperty("processName");
        instance.commandCallbackService = new CommandCallbackService();
        HomeFactory factory = HomeFactory.newInstance();

        List<BOHome> homes = new ArrayList<BOHome>();
        for (String homeName : config.getProperty("homes", "").split(","))
        {
            homeName = homeName.trim();
            if (homeName.isEmpty())
            {
                continue;
            }
            String className = config.getProperty(homeName + ".class");
            if (className == null)
            {
                throw new IllegalArgumentException("No " + homeName + ".class in the configuration");
            }
            BOHome home = (BOHome) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            home.setName(homeName);
            String prefix = homeName + '.';
            for (String key : config.stringPropertyNames())
            {
                if (key.startsWith(prefix) && !key.equals(prefix + "class"))
                {
                    home.setProperty(key.substring(prefix.length()), config.getProperty(key).trim());
                }
            }
            factory.register(home);
            homes.add(home);
        }

        for (BOHome home : homes) home.initialize();
        for (BOHome home : homes) home.start();
        for (BOHome home : homes) home.goSlave();
        for (BOHome home : homes) home.goMaster(false);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty())
            {
                continue;
            }
            try
            {
                String result = instance.commandCallbackService.executeCommand(words[0],
                    Arrays.copyOfRange(words, 1, words.length));
                if (result != null)
                {
                    System.out.println(result);
                }
            }
            catch (Exception e)
            {
                System.out.println("ERROR: " + e);
            }
        }

        for (BOHome home : homes) home.shutdown();
    }
}
