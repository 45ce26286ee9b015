/*
 * Holds one value that a thread publishes and other threads wait for. getValue blocks on a
 * condition until setValue stores a non-null value, then every waiter is woken and later reads
 * return at once.
 */
package com.qihoo.sdk.report.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class BlockingValue
{
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    public volatile Object value = null;

    /**
     * A call that finds value already non-null returns without changing it. Storing null leaves
     * waiters blocked.
     */
    public final void setValue(Object v)
    {
        if (value != null)
            return;

        lock.lock();

        try
        {
            value = v;
            condition.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    public final Object getValue()
    {
        try
        {
            // The fast path reads the volatile field without taking the lock.
            if (value != null)
                return value;
            else
            {
                lock.lock();

                try
                {
                    // 持锁后再检查一次，避免错过已发出的通知
                    while (value == null)
                        condition.await();
                    return value;
                }
                finally
                {
                    lock.unlock();
                }
            }
        }
        catch (Throwable e)
        {
            // An InterruptedException from await is rethrown unchanged but unchecked.
            throw sneakyThrow(e);
        }
    }

    // 重新抛出受检异常而无需声明
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
