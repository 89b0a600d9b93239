package com.drasaria.newnettool.Esp;

/**
 * the listener for {@link IEsptouchResult}
 */
public interface IEsptouchListener
{
    /**
     * Called with each result as the task adds it.
     */
    void onEsptouchResultAdded(final IEsptouchResult result);
}
