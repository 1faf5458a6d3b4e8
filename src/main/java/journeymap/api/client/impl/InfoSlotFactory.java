/*
 * Registers a mod's info slot by turning its label component into a string key, then handing that
 * key, the refresh delay and the label supplier to ThemeLabelSource.create.
 */
package journeymap.api.client.impl;

import java.util.function.Supplier;

import journeymap.api.v2.client.event.RegistryEvent;
import journeymap.client.ui.theme.ThemeLabelSource;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;

/**
 * API wrapper for registering info slots
 */
public class InfoSlotFactory implements RegistryEvent.InfoSlotRegistryEvent.InfoSlotRegistrar {

    @Override
    public void register(String modId, IChatComponent label, long refreshDelayMillis, Supplier<IChatComponent> labelCallback) {
        String key = label.func_150260_c();
        // For a ChatComponentTranslation, the key comes from func_150268_i in place of
        // func_150260_c.
        if (label instanceof ChatComponentTranslation) {
            ChatComponentTranslation translatableComponent = (ChatComponentTranslation) label;
            key = translatableComponent.func_150268_i();
        }
        ThemeLabelSource.create(modId, key, refreshDelayMillis, 1L, labelCallback);

    }
}
