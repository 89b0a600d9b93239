package com.drasaria.newnettool.task;

import com.drasaria.newnettool.Esp.IEsptouchListener;
import com.drasaria.newnettool.Esp.IEsptouchResult;

import java.util.List;

/**
 *定义esptouch的操作的接口
 */
public interface __IEsptouchTask {
    /**
     * Interface fields are implicitly public static final. A constant like this is inlined at
     * compile time, so classes that read DEBUG only see a change after they are recompiled too.
     */
    public static final  boolean DEBUG=true;
    /**
     * 根据期望smartConfig计算结果的个数，执行smartConfig程序
     * 如果小于或等于零，执行程序直到最后一个结果完成
     *
     * @param expectTaskResultCount 期望smartConfig计算结果的个数
     * @return 返回smartConfig计算结果的列表
     *@exception RuntimeException 如果执行失败，则抛出runtimeexception
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;

    /**
     * esptouch的执行程序，直到第一个结果完成
     * <p>
     * 该方法阻塞，直到第一个设备连接到ap成功
     *
     * @return  esptouch的结果
     * @exception RuntimeException 如果执行失败，则抛出runtimeexception
     */
    public IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * 判断任务是否被中断了
     *
     * @return whether the task is cancelled
     */
    public boolean isCancelled();

    /**
     * 设置监听器，监听esptouch的过程
     *
     * @param listener esptouch监听程序
     */
    public void setEsptouchListener(IEsptouchListener listener);

    /**
     * 可以中断当前的esptouch task
     */
    public void interrupt();
}
