/*
 * Provides one shared executor sized from the CPU count, with numbered thread names. Its work
 * queue is an unbounded LinkedBlockingDeque, and ThreadPoolExecutor adds threads beyond the core
 * size only when the queue is full. So tasks queue once the core threads are busy, and the maximum
 * size is not reached.
 */
package app.imageloader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageThreadPool extends ThreadPoolExecutor {
    /**单例*/
    private static ImageThreadPool instance;
    /** 获取当前系统的CPU 数目 */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /** 核心线程数*/
    private static final int corePoolSize = cpuCount * 4 + 1;
    /** 线程池最大线程数 */
    private static final int maxPoolSize = cpuCount * 5 + 1;
    /** ThreadFactory */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named ImageLoader#1, ImageLoader#2 and so on, counted across the pool's
            // lifetime.
            return new Thread(r, "ImageLoader#"+threadNumber.getAndIncrement());
        }
    };

    private ImageThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * Synchronized so concurrent first calls create only one pool.
     */
    public static synchronized ImageThreadPool getInstance() {
        if (instance == null) {
            // With 4 CPUs this gives 17 core threads and a maximum of 21, with a 10-second idle
            // time.
            instance = new ImageThreadPool(corePoolSize, maxPoolSize,
                    10L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), threadFactory);
        }
        return instance;
    }
}
