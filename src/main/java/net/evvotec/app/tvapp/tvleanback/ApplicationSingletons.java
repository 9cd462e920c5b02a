package net.evvotec.app.tvapp.tvleanback;

import net.evvotec.app.tvapp.tvleanback.guide.ChannelDataManager;
import net.evvotec.app.tvapp.tvleanback.guide.ProgramDataManager;
import net.evvotec.app.tvapp.tvleanback.guide.TvInputManagerHelper;

/**
 *  Interface to be implemented by Application objects for satisfying dependencies.
 */
public interface ApplicationSingletons {

    /**
     * Implementations may create and start the manager on first call and return the same instance
     * afterwards.
     */
    ChannelDataManager getChannelDataManager();

    ProgramDataManager getProgramDataManager();

    /**
     * May return null; callers must check before use.
     */
    TvInputManagerHelper getTvInputManagerHelper();
}
