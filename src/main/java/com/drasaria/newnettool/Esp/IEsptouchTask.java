package com.drasaria.newnettool.Esp;

import java.util.List;

/**
 * Interface of IEsptouchTask.
 */
public interface IEsptouchTask
{

    /**
     * Interrupt the Esptouch task
     */
    public void interrupt();

    /**
     * Set the Esptouch listener
     * 
     * @param esptouchListener listener
     * @see IEsptouchListener
     */
    public void setEsptouchListener(IEsptouchListener esptouchListener);

    /**
     * @return whether the task is cancelled
     */
    public boolean isCancelled();

    /**
     * Execute the Esptouch task to get only one Esptouch result
     */
    public IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Execute the Esptouch task according to the expectedTaskResultCount
     */
    public List<IEsptouchResult> executeForResults(int expectedTaskResultCount)
        throws RuntimeException;
}
