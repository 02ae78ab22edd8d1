package com.alvevo.rbd;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * ModMenu entrypoint that supplies this mod's config screen.
 */
public class RbdModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The method reference fits the factory's parent-screen-to-screen signature.
        return RbdConfigScreen::create;
    }
}
