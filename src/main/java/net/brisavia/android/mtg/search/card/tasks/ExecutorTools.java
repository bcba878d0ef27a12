package net.brisavia.android.mtg.search.card.tasks;

import android.os.AsyncTask;
import android.os.Build;

public final class ExecutorTools {

    /**
     * This class should NOT be instantiated
     */
    private ExecutorTools() {
    }
 
    /**
     * Executes the asyncTask on a thread pool
     *
     * @param <T>         the first arg of the asynctask
     * @param <K>         the second arg of the asynctask
     * @param <L>         the third arg of the asynctask
     * @param asyncTask   the asynctask to execute
     * @param params      the optional params passed to the execute params
     * @return            the asynctask itself to allow chaining
     */
    public static <T, K, L> AsyncTask<T, K, L> execute(
            final AsyncTask<T, K, L> asyncTask,
            final T... params) {
        // From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets several
        // run in parallel, while older versions already run execute on a pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
        return asyncTask;
    }
}
