/*
 * Delivers a query's results to UpdateEngine only while its task still has a callback, then clears
 * the callback so delivery happens once.
 */
package com.lanbevan.update;

class QueryRunnable implements Runnable {

    final QueryTask queryTask;

    QueryRunnable(QueryTask task) {
        this.queryTask = task;
    }

    @Override
    public void run() {
        if (queryTask.engine.isTaskValid(queryTask.task)) {
            queryTask.engine.checkUpdateResult(queryTask.task, queryTask.results);
            queryTask.task.callback = null;
        }
    }
}
