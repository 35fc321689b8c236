/*
 * Holds process-wide static state for card binding: whether binding is enabled, whether the last
 * bound-card query succeeded, and the cached list of bound cards. queryBindCards fetches the list
 * through GetBindCardsTask and stores it. queryCreditBindWithRetry runs CreditQueryTask and
 * re-issues it while the server keeps answering status 11. It then maps the answer to a status of
 * 0, 1 or 2 for a BindQueryCallback and may refresh the card list in the background.
 * PayConfig.parseConfig also writes the success flag and the list here.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.GetBindCardsTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CreditConfig {
    private static boolean bindEnabled;
    private static boolean bindQuerySucc;
    /**
     * setBindCards and copyBindCards lock on this list. Callers only ever receive copies of it,
     * never the list itself.
     */
    private static LinkedList bindCards;

    static {
        CreditConfig.bindCards = new LinkedList();
    }

    public static boolean getBindEnabled() {
        return bindEnabled;
    }

    public static void setBindEnabled(boolean enabled) {
        bindEnabled = enabled;
    }

    /**
     * Resets the flag and the list together, so the cache reads as empty with a failed query.
     */
    public static void clearBindCards() {
        bindQuerySucc = false;
        bindCards.clear();
    }

    public static boolean getBindQuerySucc() {
        return bindQuerySucc;
    }

    public static void setBindQuerySucc(boolean succ) {
        bindQuerySucc = succ;
    }

    /**
     * Replaces the whole list under the lock. A null argument leaves it empty, which is how a
     * config without cards clears the cache.
     */
    public static void setBindCards(List cards) {
        synchronized(CreditConfig.bindCards) {
            CreditConfig.bindCards.clear();
            if(cards != null) {
                CreditConfig.bindCards.addAll(cards);
            }
        }
    }

    /**
     * Copies under the lock, so a concurrent setBindCards cannot change the list mid-copy; the
     * card objects themselves are shared, not cloned.
     */
    public static ArrayList copyBindCards() {
        ArrayList copy = new ArrayList();
        synchronized(CreditConfig.bindCards) {
            Iterator iterator = CreditConfig.bindCards.iterator();
            while(iterator.hasNext()) {
                Object card = iterator.next();
                copy.add(card);
            }
        }

        return copy;
    }

    /**
     * Returns true only for two or more cards, and reads the size without taking the lock.
     */
    public static boolean hasMultipleBindCards() {
        boolean multiple = true;
        if(CreditConfig.bindCards.size() <= 1) {
            multiple = false;
        }

        return multiple;
    }

    /**
     * source is the task's third argument; the reload in queryCreditBindWithRetry passes
     * pay_reload there.
     */
    public static void queryBindCards(Context context, String account, String cardParam, String source, final HttpRequestTask.Callback2 callback) {
        PayLog.debug("CreditConfig", "@CreditConfig: Get bind cards!");
        new GetBindCardsTask(context, new HttpRequestTask.Callback2() {
            @Override
            public void onComplete(int code, String message, Object result) {
                this.onBindResult(code, message, (GetBindCardsTask.BindCardsResult) result);
            }

            public void onBindResult(int code, String message, GetBindCardsTask.BindCardsResult result) {
                boolean succ = true;
                // Cards are replaced only when both code and error code are 0. On any failure the
                // old list stays and only the flag drops to false.
                if((code == 0) && (result != null)) {
                    if(result.getErrorCode() == 0) {
                        CreditConfig.setBindCards(result.getCards());
                    }
                    else {
                        succ = false;
                    }
                }
                else {
                    succ = false;
                }

                CreditConfig.setBindQuerySucc(succ);
                if(callback != null) {
                    // The caller gets the raw code, message and result in every case, after the
                    // cache has been updated.
                    callback.onComplete(code, message, result);
                }
            }
        }).execute(new String[]{account, cardParam, source});
    }

    /**
     * The listener receives 0 for server status 0, 2 for status 22, and 1 for any other status. It
     * receives 2 for a non-zero error code, a failed request, or a status 11 still seen on the
     * fifth result.
     */
    public static void queryCreditBindWithRetry(final Context context, final String account, final String creditParam, final String cardParam, final BindQueryCallback listener) {
        new CreditQueryTask(context, new HttpRequestTask.Callback2() {
            // Counts the results received by this one callback object. Every retry reuses the same
            // object, so the count carries across requests.
            private int retryCount = 0;
            // The third query argument; the first request passes "0" literally.
            private String pwdFlag = "0";

            @Override
            public void onComplete(int code, String message, Object result) {
                this.onCreditResult(code, message, (CreditQueryTask.CreditQueryResult) result);
            }

            public void onCreditResult(int code, String message, CreditQueryTask.CreditQueryResult result) {
                // Trace for repeated status 11: results 1 to 3 re-query with "0", result 4
                // re-queries with "1", and result 5 breaks out of the switch into the status-2
                // finish below.
                this.retryCount = this.retryCount + 1;
                PayLog.debug("CreditConfig", "onResult_retryCount" + this.retryCount);
                if((code == 0) && (result != null)) {
                    boolean shouldReload = result.shouldReloadBindCards();
                    int status = result.getStatus();
                    String resultMessage = result.getMessage();
                    if(result.getErrorCode() == 0) {
                        switch(status) {
                            case 0: {
                                // The list is reloaded when the server asks, or when multi-bind
                                // refresh is on and more than one card is cached. For example,
                                // with two cached cards and refreshMultiBind true, a status-0
                                // reply reloads even though the server did not ask.
                                boolean reload = shouldReload || (PayConfig.isRefreshMultiBind() && CreditConfig.hasMultipleBindCards());
                                this.finish(reload, 0, resultMessage, result);
                                return;
                            }
                            case 11: {
                                // Query again, at most five results in all; the last retry passes "1".
                                if(this.retryCount >= 5) {
                                    break;
                                }

                                if(this.retryCount == 4) {
                                    this.pwdFlag = "1";
                                }

                                new CreditQueryTask(context, this).execute(new String[]{account, creditParam, this.pwdFlag});
                                return;
                            }
                            case 22: {
                                this.finish(shouldReload, 2, resultMessage, result);
                                return;
                            }
                            default: {
                                this.finish(shouldReload, 1, resultMessage, result);
                                return;
                            }
                        }
                    }

                    this.finish(false, 2, resultMessage, result);
                    return;
                }

                this.finish(false, 2, message, result);
            }

            private void finish(boolean reload, int status, String message, CreditQueryTask.CreditQueryResult result) {
                // The reload runs in the background and the listener is notified at once without
                // waiting for it. The new cards reach only the static cache, and the reload sends
                // no callback.
                if(reload) {
                    new GetBindCardsTask(context, new HttpRequestTask.Callback2() {
                        @Override
                        public void onComplete(int code, String message, Object result) {
                            this.onBindReloaded(code, message, (GetBindCardsTask.BindCardsResult) result);
                        }

                        public void onBindReloaded(int code, String message, GetBindCardsTask.BindCardsResult result) {
                            boolean succ = true;
                            if((code == 0) && (result != null)) {
                                if(result.getErrorCode() == 0) {
                                    CreditConfig.setBindCards(result.getCards());
                                }
                                else {
                                    succ = false;
                                }
                            }
                            else {
                                succ = false;
                            }

                            CreditConfig.setBindQuerySucc(succ);
                        }
                    }).execute(new String[]{account, cardParam, "pay_reload"});
                    this.notifyListener(status, message, result);
                    return;
                }

                this.notifyListener(status, message, result);
            }

            private void notifyListener(int status, String message, CreditQueryTask.CreditQueryResult result) {
                if(listener != null) {
                    listener.onResult(status, message, result);
                }
            }
        }).execute(new String[]{account, creditParam, "0"});
    }

    public interface BindQueryCallback {
        void onResult(int status, String message, CreditQueryTask.CreditQueryResult result);
    }
}
