package mobi.jaldafen.textpager;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The tasks of one activity: their ids, their tags and the executor they run on.
 */
final class ServiceBinding {
    long nextId = 1;
    final ConcurrentHashMap<Long, HttpTask> tasksById = new ConcurrentHashMap<Long, HttpTask>();
    final ConcurrentHashMap<String, Boolean> tags = new ConcurrentHashMap<String, Boolean>();
    private ThreadPoolExecutor executor;

    /**
     * Created lazily, so a released binding gets a fresh pool on its next task.
     */
    synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = HttpTask.getExecutor();
        }
        return executor;
    }

    /**
     * Cancels the registered tasks and drops the executor; getExecutor makes a new one.
     */
    synchronized void release() {
        // Tasks are cancelled before the maps are cleared. A cancelled task still ends, as a
        // failure, as HttpTaskTest shows.
        Iterator it = tasksById.values().iterator();
        while (it.hasNext()) {
            ((HttpTask) it.next()).cancel(true);
        }
        tasksById.clear();
        tags.clear();
        if (executor != null) {
            // shutdown refuses new work, and getExecutor then builds a new pool for the next task.
            executor.shutdown();
            executor = null;
        }
    }
}
