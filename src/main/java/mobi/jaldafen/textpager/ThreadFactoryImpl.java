/*
 * Names each new worker thread "HttpTask #n" with n counting from 1; the atomic counter keeps
 * names distinct under concurrent calls.
 */
package mobi.jaldafen.textpager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class ThreadFactoryImpl implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "HttpTask #" + count.getAndIncrement());
    }
}
