/*
 * One-time client migration that copies 5.9 settings into the 6.0 properties. isActive decides
 * whether the task should run, loading the config properties first if needed, and call runs
 * migrateConfigs. That method loads each matching legacy file into the live properties and saves
 * it, then marks the migration done and resets map zoom levels. It returns true when finished or
 * when there is nothing to migrate, and false on an unexpected failure.
 */
package journeymap.common.migrate;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.io.FileHandler;
import journeymap.client.properties.ClientPropertiesBase;
import journeymap.client.task.MigrationTask;
import journeymap.common.Journeymap;
import journeymap.common.log.LogFormatter;
import journeymap.common.properties.PropertiesBase;
import journeymap.common.version.Version;

public class Migrate59to60 implements MigrationTask
{
    @Override
    public boolean isActive(Version currentVersion)
    {
        // Runs only for 6.0 builds that have never recorded optionsManagerViewed.
        if (currentVersion.toMajorMinorString().startsWith("6.0"))
        {
            // Core properties can be null before configs are loaded, and loading them here lets
            // optionsManagerViewed be read below.
            if (JourneymapClient.getInstance().getCoreProperties() == null)
            {
                JourneymapClient.getInstance().loadConfigProperties();
            }
            String optionsManagerViewed = JourneymapClient.getInstance().getCoreProperties().optionsManagerViewed.get();
            // A completed migration stores "6.0.0" in optionsManagerViewed, which makes this false
            // on later runs.
            return Strings.isNullOrEmpty(optionsManagerViewed);
        }
        return false;
    }

    @Override
    public Boolean call() throws Exception
    {
        return migrateConfigs();
    }

    private boolean migrateConfigs()
    {
        try
        {
            String path_5_9 = Joiner.on(File.separator).join(Constants.JOURNEYMAP_DIR, "config", "5.9");
            File legacyConfigDir = new File(FileHandler.MinecraftDirectory, path_5_9);
            // A missing or unreadable 5.9 directory counts as success, but the marker and zoom
            // resets below are then skipped too.
            if (!legacyConfigDir.canRead())
            {
                return true;
            }

            Journeymap.getLogger().info("Migrating configs from 5.9 to 6.0");

            List<? extends PropertiesBase> propertiesList =
                Arrays.asList(new ClientPropertiesBase[]{JourneymapClient.getInstance().getCoreProperties(),
                    JourneymapClient.getInstance().getFullMapProperties(),
                    JourneymapClient.getInstance().getMiniMapProperties(1),
                    JourneymapClient.getInstance().getMiniMapProperties(2),
                    JourneymapClient.getInstance().getWaypointProperties(),
                    JourneymapClient.getInstance().getWebMapProperties(),
                    JourneymapClient.getInstance().getTopoProperties()});

            for (PropertiesBase properties : propertiesList)
            {
                // Each legacy file is found by the current file's name inside the 5.9 directory,
                // and unreadable ones are skipped.
                File oldConfigfile = new File(legacyConfigDir, properties.getFile().getName());
                if (oldConfigfile.canRead())
                {
                    try
                    {
                        // Old values are loaded into the live properties object, and save then
                        // persists them.
                        properties.load(oldConfigfile, false);
                        properties.save();
                    }
                    catch (Throwable t)
                    {
                        // A failure on one file is logged, and the loop goes on to the next file.
                        Journeymap.getLogger().error("Unexpected error in migrateConfigs(): {}", LogFormatter.toString(t));
                    }
                }
            }

            JourneymapClient.getInstance().getCoreProperties().optionsManagerViewed.set("6.0.0").save();

            // Reset zoom levels of both minimaps and the fullscreen map
            JourneymapClient.getInstance().getMiniMapProperties(1).zoomLevel.set(512).save();
            // Both minimaps and the full map get zoom 512 whenever the legacy directory was
            // readable, even if no file in it was.
            JourneymapClient.getInstance().getMiniMapProperties(2).zoomLevel.set(512).save();
            JourneymapClient.getInstance().getFullMapProperties().zoomLevel.set(512).save();

            return true;
        }
        catch (Throwable t)
        {
            Journeymap.getLogger().error("Unexpected error in migrateConfigs(): {}", LogFormatter.toString(t));
        }

        return false;
    }
}
