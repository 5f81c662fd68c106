/*
 * Acts as a blocking Future and as the request's listener: pass it to withListener, build the
 * request, hand it to setRequest, submit it, then call get. onResponse and onError store the
 * outcome and wake waiters through this object's monitor. cancel and isCancelled work through the
 * stored request, so a future that never received one cannot be canceled.
 */
package com.alravik.android.content;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CachingJacksonRequestFuture<I,T> implements Future<T>, ContentRetrievalListener<T> {

    private T result;
    private Exception exception;
    /**
     * Stays false after an error, so doGet reports the exception instead of a result.
     */
    private boolean resultReceived;
    private CachingJacksonRequest<I,T> request;

    /**
     * Creates a new future.
     *
     * @return an instance of the future
     */
    public static <I,T> CachingJacksonRequestFuture<I,T> newInstance() {
        return new CachingJacksonRequestFuture<I,T>();
    }

    private CachingJacksonRequestFuture() {}

    @Override
    public synchronized void onResponse(T response) {
        // submit can call this twice, first with a stale value and then with the refreshed one;
        // the later call overwrites the result.
        this.result = response;
        this.resultReceived = true;
        this.notifyAll();
    }

    @Override
    public synchronized void onError(Exception exception) {
        this.exception = exception;
        this.resultReceived = false;
        this.notifyAll();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (request == null) {
            return false;
        }

        if (!isDone()) {
            request.cancel();
            notifyAll();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCancelled() {
        if (request == null) {
            return false;
        }
        return request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return resultReceived || exception != null || isCancelled();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            // A zero wait blocks until notified; a wake-up from cancel without any result raises
            // TimeoutException, which is wrapped here.
            return doGet(0);
        } catch (TimeoutException e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * Waits only once, then reports the exception, a timeout, or the stored result, which may be
     * null.
     */
    private synchronized T doGet(long timeoutMs) throws InterruptedException,
            ExecutionException, TimeoutException {
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (resultReceived) {
            return result;
        }

        wait(timeoutMs);

        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (!resultReceived) {
            throw new TimeoutException();
        }
        return result;
    }

    public void setRequest(CachingJacksonRequest<I,T> request) {
        this.request = request;
    }

    public CachingJacksonRequest<I,T> getRequest() {
        return this.request;
    }
 }
